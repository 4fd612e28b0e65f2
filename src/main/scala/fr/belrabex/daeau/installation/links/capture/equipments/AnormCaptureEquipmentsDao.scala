/*
 * Reads and replaces the equipment rows stored for one installation in
 * inst_prise_eau_sup_equipements, using Anorm over a Play Database. Each operation has two forms:
 * a WC variant that runs on an implicit Connection the caller supplies, so it can join a wider
 * transaction, and a public wrapper that gets its own connection and delegates to it.
 */
package fr.belrabex.daeau.installation.links.capture.equipments

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormCaptureEquipmentsDao @Inject()(implicit database: Database) extends CaptureEquipmentsDao {

  override def getCaptureEquipments(idStation: Long): Seq[CaptureEquipments] = {
    database.withConnection { implicit c =>
      getCaptureEquipmentsWC(idStation)
    }
  }

  override def getCaptureEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[CaptureEquipments] = {
    // Every matching row goes through CaptureEquipments.parser, and no match yields an empty Seq.
    SQL"SELECT * FROM inst_prise_eau_sup_equipements WHERE codeinstallation = $idStation".as(CaptureEquipments.parser.*)
  }

  override def updateCaptureEquipments(idStation: Long, captureEquipments: Seq[CaptureEquipments]): Int = {
    // A transaction makes the delete and all the inserts commit or roll back together.
    database.withTransaction { implicit c =>
      updateCaptureEquipmentsWC(idStation, captureEquipments)
    }
  }

  override def updateCaptureEquipmentsWC(idStation: Long, captureEquipments: Seq[CaptureEquipments])(implicit c: Connection): Int = {
    // The rows are replaced by deleting then inserting, and the result counts both: 2 old rows and
    // 3 new gives 5. An empty list only deletes.
    SQL"""DELETE FROM inst_prise_eau_sup_equipements WHERE codeinstallation = $idStation""".executeUpdate() +
      captureEquipments.map(captureEquipment => {
        SQL"""INSERT INTO inst_prise_eau_sup_equipements (codeinstallation, nbpompes, debitnominal, hmt, typepompe,
                                            profondeurcrepine, diametreexterieurcolonneexhaure, typecolonneexhaure,
                                            naturecolonneexhaure, typedetectionniveau, profondeursonde)
          VALUES (
             $idStation,
             ${captureEquipment.numberPumps},
             ${captureEquipment.nominalFlow},
             ${captureEquipment.hmt},
             ${captureEquipment.pumpType},
             ${captureEquipment.depthCrepine},
             ${captureEquipment.dewateringColDiamExt},
             ${captureEquipment.dewateringColType},
             ${captureEquipment.dewateringColNature},
             ${captureEquipment.typeDetectionLevel},
             ${captureEquipment.depthProbe}
      )""".executeUpdate()
      }).sum
  }
}
