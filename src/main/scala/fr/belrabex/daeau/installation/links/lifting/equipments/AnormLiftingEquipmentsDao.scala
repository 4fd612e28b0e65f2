/*
 * Reads and replaces one installation's lifting-equipment rows with Anorm. Each method has a WC
 * twin that takes an implicit Connection, and the plain form supplies that connection from the
 * injected Database.
 */
package fr.belrabex.daeau.installation.links.lifting.equipments

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormLiftingEquipmentsDao @Inject()(implicit database: Database)  extends LiftingEquipmentsDao {

  override def getLiftingEquipments(idStation: Long): Seq[LiftingEquipments] = database.withConnection { implicit c =>
    getLiftingEquipmentsWC(idStation)
  }

  override def getLiftingEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[LiftingEquipments] = SQL"""SELECT * FROM inst_poste_relevage_equipements WHERE codeinstallation = $idStation"""
    .as(LiftingEquipments.parser.*)

  /**
   * Runs inside withTransaction, so a failed insert also rolls back the delete.
   */
  override def updateLiftingEquipments(idStation: Long, liftingEquipments: Seq[LiftingEquipments]): Int = database.withTransaction { implicit c =>
    updateLiftingEquipmentsWC(idStation, liftingEquipments)
  }

  override def updateLiftingEquipmentsWC(idStation: Long, liftingEquipments: Seq[LiftingEquipments])(implicit c: Connection): Int = {
    // Deletes all of the installation's rows, then inserts one row per element. The result is
    // deleted plus inserted counts: for example, 2 old rows and 3 new ones give 5, and an empty
    // Seq only clears the rows.
    SQL"""DELETE FROM inst_poste_relevage_equipements WHERE codeinstallation = $idStation""".executeUpdate() +
      liftingEquipments
        .map(liftingEquipment => SQL"""INSERT INTO inst_poste_relevage_equipements (codeinstallation, nbpompes, debitnominal, hmt, typedetectionniveau)
          VALUES (
             $idStation,
             ${liftingEquipment.numberPumps},
             ${liftingEquipment.nominalFlow},
             ${liftingEquipment.hmt},
             ${liftingEquipment.typeDetectionLevel}
      )""".executeUpdate()).sum
  }
}
