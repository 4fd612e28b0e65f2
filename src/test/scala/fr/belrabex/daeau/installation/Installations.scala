/*
 * Test helpers that open connections from the application's Database, insert bare
 * aep_installations rows around a test body and read back one installation's loginmaj;
 * withInstallations writes all rows before the body and removes them in a finally block.
 */
package fr.belrabex.daeau.installation

import java.sql.Connection

import anorm._
import fr.belrabex.Start
import play.api.db.Database

/** Bare installations (aep_installations rows) for the installation tests. */
object Installations {
  def withConnection[T](block: Connection => T): T = Start.instanceOf[Database].withConnection(block)

  /** Writes the installations (id -> type), runs the test, then deletes them. */
  def withInstallations(installations: (Int, Int)*)(test: => Unit): Unit = {
    withConnection { implicit c =>
      installations.foreach { case (id, kind) =>
        SQL"INSERT INTO aep_installations (codeinstallation, typeinstallation, nom, identifiant) VALUES ($id, $kind, ${s"installation $id"}, ${s"I$id"})"
          .executeUpdate()
      }
    }
    try test finally withConnection { implicit c =>
      SQL"DELETE FROM aep_installations WHERE codeinstallation IN (${installations.map(_._1)})".executeUpdate()
    }
  }

  /**
   * singleOpt gives None when no row has this code and fails if more than one does.
   */
  def updateLogin(id: Int): Option[String] = withConnection { implicit c =>
    SQL"SELECT loginmaj FROM aep_installations WHERE codeinstallation = $id".as(SqlParser.scalar[String].singleOpt)
  }
}
