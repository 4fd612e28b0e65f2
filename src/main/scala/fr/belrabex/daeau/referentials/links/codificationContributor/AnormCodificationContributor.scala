/*
 * Reads and replaces the codification rows of one contributor in the intervenants_codifications
 * table using Anorm. Each operation comes in a pair: the plain method borrows a connection from
 * the injected Database, and the WC method runs on the caller's implicit Connection so it can
 * share the caller's transaction. An update deletes the contributor's existing rows and then
 * inserts the given ones.
 */
package fr.belrabex.daeau.referentials.links.codificationContributor

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormCodificationContributor @Inject() (implicit database: Database) extends CodificationContributorDao {

  override def getCodificationContributors(idContributor: Long): Seq[CodificationContributor] =
    database.withConnection { implicit c => getCodificationContributorsWC(idContributor) }

  override def getCodificationContributorsWC(idContributor: Long)
                                   (implicit c: Connection): Seq[CodificationContributor] =
    // Every returned row goes through CodificationContributor.parser; an unknown contributor gives
    // an empty Seq.
    SQL"SELECT * FROM intervenants_codifications WHERE codeintervenant = $idContributor".as(CodificationContributor.parser.*)

  override def updateCodificationContributors(idContributor: Long, codificationContributors: Seq[CodificationContributor]): Int =
    // A transaction makes the delete and the inserts commit or roll back together, so a failing
    // insert leaves the old rows in place.
    database.withTransaction { implicit c =>
      updateCodificationContributorsWC(idContributor, codificationContributors)
    }

  override def updateCodificationContributorsWC(idContributor: Long, codificationContributors: Seq[CodificationContributor])
                                      (implicit c: Connection): Int = {
    // Returns deleted plus inserted row counts: with 2 old rows and 3 new ones the result is 5. An
    // empty Seq only clears the contributor's rows.
    SQL"DELETE FROM intervenants_codifications WHERE codeintervenant = $idContributor".executeUpdate() +
      codificationContributors.map { codificationContributor => {
        SQL"""INSERT INTO intervenants_codifications (codeintervenant, datedebut, datefin, typecodification, codification)
          VALUES (
             $idContributor,
             ${codificationContributor.startDate.map(_.toDate)},
             ${codificationContributor.endDate.map(_.toDate)},
             ${codificationContributor.codificationType},
             ${codificationContributor.codification}
      )""".executeUpdate()
      }
      }.sum
  }
}
