/*
 * Reads and writes rows of agri_territoires_cultures, each linking a territory id (tid) to a cid,
 * through Anorm on the injected Play Database. Reads map rows with TerritoiresData.parserCultures.
 * Writes take tid from id and cid from dataId, and stamp datemaj with the current time. Each
 * method uses its own connection, and only insertMultiple wraps its statements in a transaction.
 */
package fr.belrabex.daeau.territory.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.territory.itf.TerritoiresCulturesDao
import fr.belrabex.daeau.territory.model.TerritoiresData
import org.joda.time.DateTime
import play.api.db.Database

class AnormTerritoiresCulturesDao @Inject() (implicit database: Database) extends TerritoiresCulturesDao  {

  override def get(id: Int): Seq[TerritoiresData] = {
    database.withConnection { implicit connection =>
      SQL"select * from agri_territoires_cultures where tid=$id".as(TerritoiresData.parserCultures.*)
    }
  }

  override def insert(territoiresData: TerritoiresData): Option[Long] = {
    val resultUpdate : Int = database.withConnection{
      implicit connection =>
        SQL"""INSERT INTO agri_territoires_cultures(tid,
                    cid,
                    usermaj,
                    datemaj)
                    VALUES (${territoiresData.id},
                        ${territoiresData.dataId},
                        ${territoiresData.usermaj},
                        ${new DateTime().toDate})""".executeUpdate()    }

    // Some holds executeUpdate's affected-row count (1 for a successful insert), not a generated
    // key.
    Some(resultUpdate.toLong)
  }

  override def insertMultiple(territoiresData: Seq[TerritoiresData]): Option[Long] = {
    var resultUpdate : Int = 0
    // If one insert throws, the earlier rows are rolled back and the exception propagates.
    // resultUpdate sums the per-row counts: three rows give Some(3), and an empty Seq gives
    // Some(0).
    database.withTransaction{
      implicit connection =>
        territoiresData.map{culture =>
          resultUpdate += SQL"""INSERT INTO agri_territoires_cultures(tid,
                    cid,
                    usermaj,
                    datemaj)
                    VALUES (${culture.id},
                        ${culture.dataId},
                        ${culture.usermaj},
                        ${new DateTime().toDate})""".executeUpdate()    }
    }
    Some(resultUpdate.toLong)
  }
  override def getAll(): Seq[TerritoiresData] = {

    database.withConnection { implicit connection =>
      SQL"select * from agri_territoires_cultures".as(TerritoiresData.parserCultures.*)
    }
  }

  /**
   * Deletes only the row that matches both tid and cid, and returns 0 if none matches.
   */
  override def delete(territoiresData: TerritoiresData) : Int = {
    val resultUpdate : Int = database.withConnection { implicit connection =>
      SQL"""
             DELETE from agri_territoires_cultures where
             tid = ${territoiresData.id} AND
             cid = ${territoiresData.dataId}""".executeUpdate()
    }
    resultUpdate
  }

  /**
   * Deletes every link of the territory, whatever its cid.
   */
  override def deleteById(territoireId: Int) : Int = {
    val resultUpdate : Int = database.withConnection { implicit connection =>
      SQL"""
             DELETE from agri_territoires_cultures where
             tid = $territoireId""".executeUpdate()
    }
    resultUpdate
  }
}
