/*
 * Links a territory id (tid) to an indicator id (ipid) in the
 * agri_territoires_indicateurs_performances table, using Anorm SQL interpolation over the injected
 * Play Database. Reads turn rows into TerritoiresData through TerritoiresData.parserIndicateurs.
 * Writes set datemaj to the current time. Deletes remove rows either by the tid and ipid pair or
 * by tid alone.
 */
package fr.belrabex.daeau.territory.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.territory.itf.TerritoiresIndicateursDao
import fr.belrabex.daeau.territory.model.TerritoiresData
import org.joda.time.DateTime
import play.api.db.Database

class AnormTerritoiresIndicateursDao @Inject() (implicit database: Database)
  extends TerritoiresIndicateursDao {

  override def get(id: Int): Seq[TerritoiresData] = {
    database.withConnection{ implicit c =>
      // The `.*` parser accepts zero rows, so a territory with no links gives an empty Seq rather
      // than an error.
      SQL"""select * from agri_territoires_indicateurs_performances where tid=$id""".as(TerritoiresData.parserIndicateurs.*)
    }
  }

  override def insert(territoiresData: TerritoiresData): Option[Long] = {
    val resultUpdate = database.withConnection{ implicit c =>
      SQL"""INSERT INTO agri_territoires_indicateurs_performances(tid,
                    ipid,
                    usermaj,
                    datemaj)
                    VALUES (${territoiresData.id},
                        ${territoiresData.dataId},
                        ${territoiresData.usermaj},
                        ${new DateTime().toDate})""".executeUpdate()
    }

    // The Option holds the affected-row count from executeUpdate, widened from Int to Long, not a
    // generated key.
    Some(resultUpdate)
  }

  override def insertMultiple(territoiresData: Seq[TerritoiresData]): Option[Long] = {
    var resultUpdate = 0
    // All inserts share one transaction, so if any insert throws, the earlier ones are rolled
    // back. resultUpdate sums the row counts: three inserts give Some(3), and empty input gives
    // Some(0).
    database.withTransaction { implicit c =>
      territoiresData.map{ indic =>
        resultUpdate += SQL"""INSERT INTO agri_territoires_indicateurs_performances(tid,
                    ipid,
                    usermaj,
                    datemaj)
                    VALUES (${indic.id},
                        ${indic.dataId},
                        ${indic.usermaj},
                        ${new DateTime().toDate})""".executeUpdate()
      }
    }
    Some(resultUpdate)
  }

  override def getAll(): Seq[TerritoiresData] = {
    database.withConnection{ implicit c =>
      SQL"""select * from agri_territoires_indicateurs_performances""".as(TerritoiresData.parserIndicateurs.*)
    }
  }

  /**
   * Returns the number of rows removed, which is 0 when the tid and ipid pair is absent.
   */
  override def delete(territoiresData: TerritoiresData): Int = {
    database.withConnection { implicit c =>
      SQL"""
             DELETE from agri_territoires_indicateurs_performances where
             tid = ${territoiresData.id} AND
             ipid = ${territoiresData.dataId}""".executeUpdate()
    }
  }

  /**
   * Removes every indicator link of the territory at once.
   */
  override def deleteById(territoireId: Int): Int = {
    database.withConnection { implicit c =>
      SQL"""
             DELETE from agri_territoires_indicateurs_performances where
             tid = $territoireId""".executeUpdate()
    }
  }
}
