/*
 * Reads and replaces the pumping group rows (group number and name, nominal flow, hmt, pump count)
 * that one installation has in inst_st_pompage_aep_equipements. The public methods open a
 * connection and delegate to the WC variants, which callers can run on a connection they already
 * hold.
 */
package fr.belrabex.daeau.installation.links.pumping.elecmecEquipments

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormPumpingElecmecEquipmentsDao  @Inject() (implicit database: Database) extends PumpingElecmecEquipmentsDao {
  override def getPumpingElecmecEquipments(idStation: Long): Seq[PumpingElecmecEquipments] =
    database.withConnection { implicit c =>
      getPumpingElecmecEquipmentsWC(idStation)
    }

  /**
   * Returns an empty Seq when no row matches idStation, and it binds the id as a parameter.
   */
  override def getPumpingElecmecEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[PumpingElecmecEquipments] =
    SQL"SELECT * FROM inst_st_pompage_aep_equipements WHERE codeinstallation = $idStation".as(PumpingElecmecEquipments.parser.*)

  override def updatePumpingElecmecEquipments(idStation: Long, pumpingElecmecEquipments: Seq[PumpingElecmecEquipments]): Int =
    database.withConnection { implicit c =>
      updatePumpingElecmecEquipmentsWC(idStation, pumpingElecmecEquipments)
    }

  /**
   * The delete has to run before the inserts, or the new rows would be removed along with the old
   * ones. The result adds the deleted and inserted counts: 1 old row and 2 groups give 1 + 1 + 1 =
   * 3. An empty Seq only clears the station.
   */
  override def updatePumpingElecmecEquipmentsWC(idStation: Long, pumpingElecmecEquipments: Seq[PumpingElecmecEquipments])(implicit c: Connection): Int =
    SQL"DELETE FROM inst_st_pompage_aep_equipements WHERE codeinstallation = $idStation".executeUpdate() +
      pumpingElecmecEquipments.map { pumpingElecmecEquipment =>
        SQL"""INSERT INTO inst_st_pompage_aep_equipements (codeinstallation, numgroupe, nomgroupe, debitnominal, hmt, nbpompes)
          VALUES (
             $idStation,
             ${pumpingElecmecEquipment.numGroup},
             ${pumpingElecmecEquipment.nameGroup},
             ${pumpingElecmecEquipment.nominalFlow},
             ${pumpingElecmecEquipment.hmt},
             ${pumpingElecmecEquipment.numberPumps}
           )""".executeUpdate()
      }.sum

}
