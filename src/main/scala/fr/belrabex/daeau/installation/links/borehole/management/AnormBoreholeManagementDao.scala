/*
 * Reads and replaces the management rows of one station in the forages_gestion table, keyed by
 * codeinstallation, through Anorm SQL interpolation. Each method without the WC suffix borrows a
 * connection from the injected Play Database and delegates to its WC twin. The WC methods use a
 * connection the caller holds, so several DAO calls can share it.
 */
package fr.belrabex.daeau.installation.links.borehole.management

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormBoreholeManagementDao @Inject()(implicit database: Database) extends BoreholeManagementDao {

  override def getBoreholeManagements(idStation: Long): Seq[BoreholeManagement] =
    database.withConnection { implicit connection =>
      getBoreholeManagementsWC(idStation)
    }

  override def getBoreholeManagementsWC(idStation: Long)
      (implicit c: Connection): Seq[BoreholeManagement] = {
    // The parser's * form yields an empty Seq when the station has no rows, rather than failing.
    SQL"SELECT * FROM forages_gestion WHERE codeinstallation = $idStation".as(BoreholeManagement.parser.*)
  }

  override def updateBoreholeManagements(idStation: Long, boreholeManagements: Seq[BoreholeManagement]): Int =
    database.withConnection { implicit connection =>
      updateBoreholeManagementsWC(idStation, boreholeManagements)
    }

  // Replaces all management rows of the station: deletes the existing ones, then inserts the given ones
  override def updateBoreholeManagementsWC(idStation: Long, boreholeManagements: Seq[BoreholeManagement])
                                          (implicit c: Connection): Int = {
    // The result adds the deleted count to the summed insert counts; e.g. 3 old rows replaced by 2
    // new ones returns 3 + 2 = 5. An empty input sums to 0 inserts, so the station is just
    // cleared.
    SQL"DELETE FROM forages_gestion WHERE codeinstallation = $idStation".executeUpdate() +
    (for(boreholeManagement <- boreholeManagements)
      yield SQL"""INSERT INTO forages_gestion (codeinstallation, programmesurveillanceprpde, reductiondebitetiage,
                                          dateavishydro, dateaviscoderst, datearretedup, avancementprocedure,
                                          suiviprescriptiondup, necessiterevisiondup, vulnerabilite)
          VALUES (
             $idStation,
             ${boreholeManagement.monitoringProgram},
             ${boreholeManagement.lowFlowReduction},
             ${boreholeManagement.hydroNoticeDate.map(_.toDate)},
             ${boreholeManagement.CODERSTDate.map(_.toDate)},
             ${boreholeManagement.DUPdecreeDate.map(_.toDate)},
             ${boreholeManagement.advancementProc},
             ${boreholeManagement.prescriptionFollowUp},
             ${boreholeManagement.needRevision},
             ${boreholeManagement.vulnerability}
      )""".executeUpdate()).sum
  }

}
