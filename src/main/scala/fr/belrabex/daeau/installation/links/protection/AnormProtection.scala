/*
 * Reads and replaces the INST_SECURITE rows of one installation through Anorm. Each public method
 * borrows a connection from the injected database and passes it to its WC twin, which a caller
 * already holding a connection can call directly. An update replaces the station's whole set: it
 * deletes the old rows, then inserts one row per protection.
 */
package fr.belrabex.daeau.installation.links.protection

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormProtection @Inject() (implicit database: Database) extends InstallationProtectionDao {

  override def getProtections(idStation: Long): Seq[Protection] =
    database.withConnection { implicit c =>
      getProtectionsWC(idStation)
    }

  /**
   * Interpolated values are bound as query parameters, and parser.* gives an empty Seq when the
   * station has no rows.
   */
  override def getProtectionsWC(idStation: Long)(implicit c: Connection): Seq[Protection] =
    SQL"SELECT * FROM INST_SECURITE WHERE codeinstallation = $idStation".as(Protection.parser.*)

  override def updateProtections(idStation: Long, protections: Seq[Protection]): Int =
    database.withConnection { implicit c =>
      updateProtectionsWC(idStation, protections)
    }

  /**
   * The result adds the deleted and inserted counts: 3 old rows and 2 new protections give 3 + 1 +
   * 1 = 5. An empty Seq only clears the station.
   */
  override def updateProtectionsWC(idStation: Long, protections: Seq[Protection])(implicit c: Connection): Int = {
    SQL"DELETE FROM INST_SECURITE WHERE codeinstallation = $idStation".executeUpdate() +
      protections.map { protection =>
        SQL"""INSERT INTO INST_SECURITE (codeinstallation, protection, typeprotection, deconnexion, modedeverrouillage,
                                                emplacement, commentaires)
          VALUES (
             $idStation,
             ${protection.system},
             ${protection.protectionType},
             ${protection.deconnexion},
             ${protection.unlockMode},
             ${protection.placing},
             ${protection.comment}
      )""".executeUpdate()
      }.sum
  }
}
