/*
 * Reads and replaces an installation's tank zone rows through Anorm SQL on a Play database. Each
 * operation has a variant taking an implicit Connection, so callers can run it inside their own
 * transaction.
 */
package fr.belrabex.daeau.installation.links.tank.zone

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlStringInterpolation
import play.api.db.Database

class AnormTankZoneDao @Inject() (implicit database: Database) extends TankZoneDao {

  override def getTankZone(idStation: Long): Seq[TankZone] = {
    database.withConnection { implicit c =>
      getTankZoneWC(idStation)
    }
  }

  override def getTankZoneWC(idStation: Long)(implicit c: Connection): Seq[TankZone] = {
    // The parser's star form returns an empty Seq when the station has no zones.
    SQL"SELECT * FROM inst_reservoir_zones WHERE codeinstallation = $idStation".as(TankZone.parser.*)
  }

  override def updateTankZone(idStation: Long, TankZones: Seq[TankZone]): Int = {
    // A transaction makes the delete and the inserts commit or roll back together, so a failed
    // insert keeps the old zones.
    database.withTransaction { implicit c =>
      updateTankZoneWC(idStation, TankZones)
    }
  }

  // Replaces all zones of the station: deletes the existing rows, then inserts the given ones
  override def updateTankZoneWC(idStation: Long, TankZones: Seq[TankZone])(implicit c: Connection): Int = {
    // The result adds deleted and inserted counts: replacing 3 rows with 2 returns 5, not the
    // stored count.
    SQL"DELETE FROM inst_reservoir_zones WHERE codeinstallation = $idStation".executeUpdate() +
      TankZones.map(p => {
        SQL"""INSERT INTO inst_reservoir_zones (codeinstallation, typezone, codeetat, commentaires)
          VALUES (
             $idStation,
             ${p.code},
             ${p.stateCode},
             ${p.comment}
      )""".executeUpdate()
      }).sum
  }

}
