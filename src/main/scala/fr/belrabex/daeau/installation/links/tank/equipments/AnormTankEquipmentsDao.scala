/*
 * Reads and replaces a station's tank equipment rows in inst_reservoir_equipements through Anorm.
 * Each method without the WC suffix borrows a connection from the injected Database and delegates
 * to its WC twin, which runs on a caller-supplied implicit Connection.
 */
package fr.belrabex.daeau.installation.links.tank.equipments

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormTankEquipmentsDao @Inject() (implicit database: Database)
  extends TankEquipmentsDao {

  override def getTankEquipments(idStation: Long): Seq[TankEquipments] = database.withConnection {
    implicit c => getTankEquipmentsWC(idStation)
  }

  override def getTankEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[TankEquipments] =
    // Rows are mapped with TankEquipments.parser; a station without rows yields an empty Seq.
    SQL"SELECT * FROM inst_reservoir_equipements WHERE codeinstallation = $idStation".as(TankEquipments.parser.*)

  override def updateTankEquipments(idStation: Long, tankEquipments: Seq[TankEquipments]): Int = database.withConnection {
    implicit c => updateTankEquipmentsWC(idStation, tankEquipments)
  }

  // Replaces all equipments of the station: deletes existing rows, then inserts the given ones
  override def updateTankEquipmentsWC(idStation: Long, tankEquipments: Seq[TankEquipments])(implicit c: Connection): Int = {
    // The result adds deleted and inserted row counts, so replacing 2 old rows with 3 new ones
    // returns 5.
    SQL"DELETE FROM inst_reservoir_equipements WHERE codeinstallation = $idStation"
      .executeUpdate() +
    tankEquipments.map { tankEquipment =>
      // One INSERT runs per element; an empty list only deletes, and its sum is 0.
      SQL"""INSERT INTO inst_reservoir_equipements (codeinstallation, typedetectionniveau, mesuredebitmetrique)
          VALUES (
             $idStation,
             ${tankEquipment.typeDetectionLevel},
             ${tankEquipment.distributionFlowMeasurement}
      )""".executeUpdate()
    }.sum
  }
}
