/*
 * Reads and replaces the links between a station and its key possessors in
 * INST_ACCES_SITE_INTERVENANTS using Anorm. The plain methods open a connection, or a transaction
 * for updates, and delegate to their WC forms, which run on a caller's connection so they can join
 * a wider transaction.
 */
package fr.belrabex.daeau.installation.links.keyPossessor

import java.sql.Connection

import javax.inject.Inject
import anorm._
import play.api.db.Database

class AnormKeyPossessor @Inject()(implicit database: Database) extends InstallationKeyPossessorDao {

  override def getKeyPossessors(idStation: Long): Seq[KeyPossessor] =
    database.withConnection{implicit c =>
      getKeyPossessorsWC(idStation)
    }

  override def getKeyPossessorsWC(idStation: Long)(implicit c: Connection): Seq[KeyPossessor] =
    // Anorm's .* maps every row with KeyPossessor.parser and yields an empty list when the station
    // has none.
    SQL"SELECT * FROM INST_ACCES_SITE_INTERVENANTS WHERE codeinstallation = $idStation".as(KeyPossessor.parser.*)

  override def updateKeyPossessors(idStation: Long, keyPossessors: Seq[KeyPossessor]):  Int =
    // The transaction makes the delete and all inserts commit or roll back together.
    database.withTransaction{implicit c =>
      updateKeyPossessorsWC(idStation, keyPossessors)
    }

  // Replaces all key possessors of the station: deletes the existing rows, then inserts the given ones
  override def updateKeyPossessorsWC(idStation: Long, keyPossessors: Seq[KeyPossessor])(implicit c: Connection):  Int = {
    // The count adds deleted and inserted rows, so replacing 2 rows with 3 returns 5.
    SQL"DELETE FROM INST_ACCES_SITE_INTERVENANTS WHERE codeinstallation = $idStation".executeUpdate() +
    keyPossessors.map(keyPossessor =>
      SQL"""INSERT INTO INST_ACCES_SITE_INTERVENANTS (codeinstallation, codeintervenant)
          VALUES (
             $idStation,
             ${keyPossessor.contributor}
      )""".executeUpdate()
    ).sum
  }
}
