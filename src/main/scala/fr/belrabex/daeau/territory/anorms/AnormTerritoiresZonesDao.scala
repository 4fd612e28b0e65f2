package fr.belrabex.daeau.territory.anorms

import anorm.SqlStringInterpolation
import fr.belrabex.daeau.territory.itf.TerritoiresZonesDao
import fr.belrabex.daeau.territory.model.TerritoiresData
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormTerritoiresZonesDao @Inject() (implicit database : Database) extends TerritoiresZonesDao {

    /**
      * Get by id
      * @return the zones of the territory
      */
    override def get(id: Int): Seq[TerritoiresData] = {
      database.withConnection {
        implicit c =>
          // Returns an empty Seq when the territory has no zones.
          SQL"select * from agri_territoires_zones where tid=$id"
            .as(TerritoiresData.parserZones.*)
      }
    }

    /**
      * Insert a row
      * @param territoiresData : data to insert
      * @return number of inserted rows
      */
    override def insert(territoiresData: TerritoiresData): Option[Long] = {

      val resultUpdate = database.withConnection {
        implicit c =>
          // Interpolated values are bound as statement parameters; datemaj takes the server's
          // current time, not a caller-supplied date.
          SQL"""INSERT INTO agri_territoires_zones(tid,
                zid,
                usermaj,
                datemaj)
                VALUES (${territoiresData.id},
                    ${territoiresData.dataId},
                    ${territoiresData.usermaj},
                    ${new DateTime().toDate})""".executeUpdate()
      }
      // Always Some, even when no row was inserted.
      Some(resultUpdate)
    }

    /**
      * Insert several rows in one transaction
      * @param territoiresData : data to insert
      * @return number of inserted rows
      */
    override def insertMultiple(territoiresData: Seq[TerritoiresData]): Option[Long] = {

      // Sums the row counts returned by each executeUpdate.
      var resultUpdate = 0

      // One transaction covers every insert, so a failing row rolls back the rows already inserted
      // and the exception propagates; an empty sequence executes nothing and returns Some(0).
      database.withTransaction {
        implicit c =>
          territoiresData.map {territoiresData =>
            resultUpdate += SQL"""INSERT INTO agri_territoires_zones(tid,
                    zid,
                    usermaj,
                    datemaj)
                    VALUES (${territoiresData.id},
                        ${territoiresData.dataId},
                        ${territoiresData.usermaj},
                        ${new DateTime().toDate})""".executeUpdate()
          }
      }
      Some(resultUpdate)
    }

    /**
      * Get all
      * @return all the rows
      */
    override def getAll(): Seq[TerritoiresData] = {
      database.withConnection {
        implicit c =>
          SQL"select * from agri_territoires_zones".as(TerritoiresData.parserZones.*)
      }
    }

    /**
      * Delete a row
      * @param territoiresData : data to delete
      * @return number of deleted rows
      */
    override def delete(territoiresData: TerritoiresData): Int = {
      val resultUpdate = database.withConnection {
        implicit c =>
          // Removes only the row matching both tid and zid; returns 0 when no such pair exists.
          SQL"""
             DELETE from agri_territoires_zones where
             tid = ${territoiresData.id} AND
             zid = ${territoiresData.dataId}""".executeUpdate()
      }
      resultUpdate
    }

    /**
      * Delete all the rows of a territory
      * @param territoireId : id of the territory to delete
      * @return number of deleted rows
      */
    override def deleteById(territoireId: Int): Int = {
      val resultUpdate = database.withConnection {
        implicit c =>
          // Removes every zone of the territory at once.
          SQL"""
             DELETE from agri_territoires_zones where
             tid = ${territoireId}""".executeUpdate()
      }
      resultUpdate
    }
}
