/*
 * Stores an installation's staff-safety protections in INST_SECURITE_PERSONNEL through Anorm. The
 * plain methods borrow a connection from the injected Play Database and delegate to their WC
 * twins, which run the SQL on the caller's connection. An update replaces the whole set for the
 * station rather than merging.
 */
package fr.belrabex.daeau.installation.links.staffSafety

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormStaffSafety @Inject()(implicit database: Database) extends InstallationStaffSafetyDao {
  override def getStaffSafeties(idStation: Long): Seq[StaffSafety] = database.withConnection { implicit c =>
    getStaffSafetiesWC(idStation)
  }

  override def getStaffSafetiesWC(idStation: Long)(implicit c:Connection): Seq[StaffSafety] = {
    SQL"SELECT * FROM INST_SECURITE_PERSONNEL WHERE codeinstallation = $idStation".as(StaffSafety.parser.*)
  }

  override def updateStaffSafeties(idStation: Long, staffSafeties: Seq[StaffSafety]): Int = database.withConnection { implicit c =>
    updateStaffSafetiesWC(idStation, staffSafeties)
  }

  override def updateStaffSafetiesWC(idStation: Long, staffSafeties: Seq[StaffSafety])(implicit c:Connection): Int = {
    // The result adds rows deleted to rows inserted: replacing 3 rows with 2 returns 5, and an
    // empty sequence only clears the station.
    SQL"DELETE FROM INST_SECURITE_PERSONNEL WHERE codeinstallation = $idStation".executeUpdate() +
      (staffSafeties map { staffSafety =>
      SQL"""INSERT INTO INST_SECURITE_PERSONNEL (codeinstallation, codeprotection, integre, commentaires)
          VALUES (
             $idStation,
             ${staffSafety.code},
             ${staffSafety.isIntegrated},
             ${staffSafety.comment}
      )""".executeUpdate()
    }).sum
  }
}
