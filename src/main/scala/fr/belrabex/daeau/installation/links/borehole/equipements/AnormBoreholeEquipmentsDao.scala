/*
 * Reads and replaces an installation's rows in FORAGES_EQUIPEMENTS through Anorm on the injected
 * Play database. Each public method opens its own connection or transaction and delegates to its
 * WC form, which runs on a connection the caller supplies, so several calls can share one
 * transaction.
 */
package fr.belrabex.daeau.installation.links.borehole.equipements

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.installation.links.capture.equipments.BoreholeEquipments
import javax.inject.Inject
import play.api.db.Database

class AnormBoreholeEquipmentsDao @Inject()(implicit database: Database) extends BoreholeEquipmentsDao {

  /**
   * The connection is borrowed only while the query runs and is released afterwards.
   */
  override def getBoreholeEquipments(idStation: Long):Seq[BoreholeEquipments] = database.withConnection { implicit c =>
    getBoreholeEquipmentsWC(idStation)
  }

  override def getBoreholeEquipmentsWC(idStation: Long)(implicit c: Connection):Seq[BoreholeEquipments] = {
    // The interpolated id is bound as a statement parameter, and the parser's * form maps every
    // matching row, giving an empty Seq when none match.
    SQL"SELECT * FROM FORAGES_EQUIPEMENTS WHERE codeinstallation = $idStation".
      as(BoreholeEquipments.parser.*)
  }

  override def updateBoreholeEquipments(idStation: Long, boreholeEquipments: Seq[BoreholeEquipments]): Int =
    // A transaction makes the delete and the inserts commit together, so an exception from any
    // insert rolls back the delete and keeps the old rows.
    database.withTransaction { implicit c =>
      updateBoreholeEquipmentsWC(idStation, boreholeEquipments)
  }

  // Replaces all equipments of the station: deletes the existing rows, then inserts the given ones
  override def updateBoreholeEquipmentsWC(idStation: Long, boreholeEquipments: Seq[BoreholeEquipments])(implicit c: Connection): Int = {
    // The result adds deleted and inserted row counts, so 2 old rows and 3 new equipments give 2 +
    // 3 = 5, while an empty Seq only clears the station.
    SQL"DELETE FROM FORAGES_EQUIPEMENTS WHERE codeinstallation = $idStation".executeUpdate() +
      boreholeEquipments.map(boreholeEquipment =>
        SQL"""INSERT INTO FORAGES_EQUIPEMENTS (codeinstallation, nbpompes, debitnominal, hmt, typepompe,
                                            profondeurcrepine, diametreexterieurcolonneexhaure, typecolonneexhaure,
                                            naturecolonneexhaure, typedetectionniveau, profondeursonde)
          VALUES (
             $idStation,
             ${boreholeEquipment.numberPumps},
             ${boreholeEquipment.nominalFlow},
             ${boreholeEquipment.hmt},
             ${boreholeEquipment.pumpType},
             ${boreholeEquipment.depthCrepine},
             ${boreholeEquipment.dewateringColDiamExt},
             ${boreholeEquipment.dewateringColType},
             ${boreholeEquipment.dewateringColNature},
             ${boreholeEquipment.typeDetectionLevel},
             ${boreholeEquipment.depthProbe}
      )""".executeUpdate()).sum
  }
}
