/*
 * Reads and replaces the miscellaneous equipment rows of one pumping installation through Anorm.
 * Each public method borrows a connection from the injected Database and hands it to its WC twin,
 * which takes an implicit connection so callers can run it on a connection they already hold.
 */
package fr.belrabex.daeau.installation.links.pumping.equipments

import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormPumpingEquipmentsDao @Inject()(implicit database: Database) extends PumpingEquipmentsDao{

  override def getPumpingEquipments(idStation: Long): Seq[PumpingEquipments] = {
    database.withConnection { implicit c =>
      getPumpingEquipmentsWC(idStation)
    }
  }

  override def getPumpingEquipmentsWC(idStation: Long)( implicit c: java.sql.Connection): Seq[PumpingEquipments] = {
    // Interpolated values are sent as bound parameters, and the parser with * yields every
    // matching row, or an empty Seq when the station has none.
    SQL"""SELECT * FROM inst_st_pompage_aep_equipements_divers WHERE codeinstallation = ${idStation}""".
      as(PumpingEquipments.parser.*)
  }

  override def updatePumpingEquipments(idStation: Long, pumpingEquipments: Seq[PumpingEquipments]): Int = {
    database.withConnection{ implicit c =>
      updatePumpingEquipmentsWC(idStation, pumpingEquipments)
    }
  }

  // Replaces all equipment rows of the station: deleted count plus inserted count
  override def updatePumpingEquipmentsWC(
                            idStation: Long,
                            pumpingEquipments: Seq[PumpingEquipments]
                          )(implicit c: java.sql.Connection): Int = {
    // The delete runs first so the new rows survive it; with 2 old rows and 3 new ones the result
    // is 5, and an empty list only clears the station.
    SQL"""DELETE FROM inst_st_pompage_aep_equipements_divers WHERE codeinstallation = ${idStation}""".executeUpdate() +
      pumpingEquipments.map(pumpingEquipment =>
        SQL"""INSERT INTO inst_st_pompage_aep_equipements_divers (codeinstallation, turbidimetre, analyseurresiduelchlore, mesuredebitmetrique)
          VALUES (
             $idStation,
             ${pumpingEquipment.turbidimeter},
             ${pumpingEquipment.chlorineResidualAnalyzer},
             ${pumpingEquipment.flowMeasure}
      )""".executeUpdate()).sum
  }
}
