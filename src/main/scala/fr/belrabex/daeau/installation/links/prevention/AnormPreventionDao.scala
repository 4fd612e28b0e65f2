/*
 * Applies the same read-and-replace pattern to INST_PREVENTIONS rows, storing each Prevention's
 * code under the installation. The WC methods take an implicit Connection, which the plain forms
 * get from the injected Database.
 */
package fr.belrabex.daeau.installation.links.prevention

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormPreventionDao @Inject()(implicit database: Database)  extends InstallationPreventionDao {

  override def getPreventions(idStation: Long): Seq[Prevention] = database.withConnection { implicit c =>
    getPreventionsWC(idStation)
  }

  override def getPreventionsWC(idStation: Long)(implicit c: Connection): Seq[Prevention] = SQL"""SELECT * FROM INST_PREVENTIONS WHERE codeinstallation = $idStation"""
    .as(Prevention.parser.*)

  /**
   * Uses withConnection rather than withTransaction, so this method opens no transaction around
   * the delete and the inserts.
   */
  override def updatePreventions(idStation: Long, preventions: Seq[Prevention]): Int = database.withConnection { implicit c =>
    updatePreventionsWC(idStation, preventions)
  }

  override def updatePreventionsWC(idStation: Long, preventions: Seq[Prevention])(implicit c: Connection): Int = {
    // Returns the deleted row count plus the inserted row count. An empty preventions Seq just
    // removes the existing rows and returns how many there were.
    SQL"""DELETE FROM INST_PREVENTIONS WHERE codeinstallation = $idStation""".executeUpdate() +
      preventions
        .map(prevention => SQL"""INSERT INTO INST_PREVENTIONS (codeinstallation, systemeprevention)
          VALUES (
             $idStation,
             ${prevention.code}
      )""".executeUpdate()).sum
  }
}
