/*
 * Stores and reads rows of agri_territoires_modes_conduites, each keyed by a tid and an mcid,
 * through Anorm SQL run on the injected Play Database. Reads return every row, or the rows for one
 * tid, parsed with TerritoiresData.parserConduites. Inserts stamp datemaj with the current time,
 * and deletes remove rows by tid and mcid together or by tid alone. Each method opens its own
 * connection, and only insertMultiple wraps its statements in a transaction.
 */
package fr.belrabex.daeau.territory.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.territory.itf.TerritoiresConduitesDao
import fr.belrabex.daeau.territory.model.TerritoiresData
import org.joda.time.DateTime
import play.api.db.Database

class AnormTerritoiresConduitesDao @Inject()(implicit database: Database) extends TerritoiresConduitesDao {

  override def get(id: Int): Seq[TerritoiresData] = {
    database.withConnection{ implicit c =>
      SQL"select * from agri_territoires_modes_conduites where tid=$id".as(TerritoiresData.parserConduites *)
    }
  }

  /**
   * The Option holds the affected-row count, not a generated key. usermaj comes from the argument.
   */
  override def insert(territoiresData: TerritoiresData): Option[Long] = {
    val resultUpdate: Int = database.withConnection{ implicit c =>
      SQL"""INSERT INTO agri_territoires_modes_conduites(tid,
                    mcid,
                    usermaj,
                    datemaj)
                    VALUES (${territoiresData.id},
                        ${territoiresData.dataId},
                        ${territoiresData.usermaj},
                        ${new DateTime().toDate})""".executeUpdate()
    }
    Some(resultUpdate.toLong)
  }

  override def insertMultiple(territoiresData: Seq[TerritoiresData]): Option[Long] = {
    var resultUpdate : Int = 0
    // Every insert shares one transaction, so an exception in any of them rolls back the earlier
    // ones. The counter sums the executeUpdate results: three inserted rows give Some(3), and an
    // empty Seq gives Some(0).
    database.withTransaction{ implicit c =>
      territoiresData.map( modeConduite =>
        resultUpdate += SQL"""INSERT INTO agri_territoires_modes_conduites(tid,
                    mcid,
                    usermaj,
                    datemaj)
                    VALUES (${modeConduite.id},
                        ${modeConduite.dataId},
                        ${modeConduite.usermaj},
                        ${new DateTime().toDate})""".executeUpdate()
      )
    }
    Some(resultUpdate.toLong)
  }

  override def getAll(): Seq[TerritoiresData] = database.withConnection{ implicit c =>
    SQL"select * from agri_territoires_modes_conduites".as(TerritoiresData.parserConduites *)
  }

  /**
   * Deletes only rows matching both tid and mcid, and returns how many were removed, or 0 when
   * none match.
   */
  override def delete(territoiresData: TerritoiresData): Int = {
    database.withConnection{ implicit c =>
      SQL"""
             DELETE from agri_territoires_modes_conduites where
             tid = ${territoiresData.id} AND
             mcid = ${territoiresData.dataId}""".executeUpdate()
    }
  }

  /**
   * Deletes every row for the given tid, whatever its mcid.
   */
  override def deleteById(territoireId: Int): Int = {
    database.withConnection{ implicit c =>
      SQL"""
             DELETE from agri_territoires_modes_conduites where
             tid = $territoireId""".executeUpdate()
    }
  }
}
