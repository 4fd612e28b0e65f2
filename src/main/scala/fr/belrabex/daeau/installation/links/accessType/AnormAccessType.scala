/*
 * Reads and replaces a station's rows in INST_SECURITE_AUTRE through Anorm. Each plain method
 * takes a connection or transaction from the injected Database and delegates to its WC twin, which
 * works on the caller's connection.
 */
package fr.belrabex.daeau.installation.links.accessType

import java.sql.Connection

import javax.inject.Inject
import anorm._
import play.api.db.Database

class AnormAccessType @Inject()(implicit database: Database) extends InstallationAccessTypeDao {

  override def getAccessTypes(idStation: Long): Seq[AccessType] = database.withConnection { implicit c =>
    getAccessTypesWC(idStation)
  }

  override def getAccessTypesWC(idStation: Long)(implicit c: Connection): Seq[AccessType] = {
    SQL"""SELECT * FROM INST_SECURITE_AUTRE WHERE codeinstallation = $idStation""".as(AccessType.parser.*)
  }

  /**
   * A transaction makes the delete and the inserts commit or roll back together, so a failed
   * insert keeps the old rows.
   */
  override def updateAccessTypes(idStation: Long, accessTypes: Seq[AccessType]): Int  = database.withTransaction { implicit c =>
    updateAccessTypesWC(idStation, accessTypes)
  }

  // Replaces all access types of the station: deletes the existing rows, then inserts the given ones
  override def updateAccessTypesWC(idStation: Long, accessTypes: Seq[AccessType])(implicit c: Connection): Int = {
    // Returns the deleted rows plus the inserted rows: 3 old and 2 new give 5, and an empty list
    // only deletes.
    SQL"""DELETE FROM INST_SECURITE_AUTRE WHERE codeinstallation = $idStation""".executeUpdate() +
      accessTypes.map(accessType => {
        SQL"""INSERT INTO INST_SECURITE_AUTRE (codeinstallation, protection, natureprotection, nbprotection)
          VALUES (
             $idStation,
             ${accessType.typeAccess},
             ${accessType.nature},
             ${accessType.amount}
      )""".executeUpdate()
      }).sum
  }
}
