/*
 * Reads and replaces the updated counter rows of one exploitation in one survey, stored in
 * agri_declarations_comptages_maj, using Anorm. The plain methods get a connection from the
 * injected Play Database and delegate to the WC methods, which run the SQL on the implicit
 * connection they receive. Reads map each row through UpdatedCounter.parser, and the interpolated
 * values are sent as bound parameters.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedCounter

import java.sql.Connection

import anorm._
import com.google.inject.Inject
import play.api.db.Database

class AnormUpdatedCounterDao @Inject()(implicit database: Database) extends UpdatedCounterDao {

  override def getUpdatedCounters(idSurvey: Long, idExploitation: Long): Seq[UpdatedCounter] = database.withConnection { implicit c =>
    getUpdatedCountersWC(idSurvey, idExploitation)
  }

  override def getUpdatedCountersWC(idSurvey: Long, idExploitation: Long)(implicit c: Connection): Seq[UpdatedCounter] =
    SQL"SELECT * FROM agri_declarations_comptages_maj WHERE enqueteid = $idSurvey and codeexploitation = $idExploitation"
        .as(UpdatedCounter.parser.*)

  /**
   * withTransaction makes the delete and all inserts commit together, or roll back if a statement
   * throws, so a failed insert cannot leave the exploitation with its counters erased.
   */
  override def updateUpdatedCounters(idSurvey: Long, idExploitation: Long, updatedCounters: Seq[UpdatedCounter]): Int = database.withTransaction { implicit c =>
    updateUpdatedCountersWC(idSurvey, idExploitation, updatedCounters)
  }

  // Replaces all counters of the exploitation for the survey: deletes existing rows, then inserts the given ones
  override def updateUpdatedCountersWC(idSurvey: Long, idExploitation: Long, updatedCounters: Seq[UpdatedCounter])(implicit c: Connection): Int = {
    // The left operand of + runs first, so old rows are deleted before the inserts. The result
    // sums deleted and inserted rows: 3 old rows and 2 counters give 3 + 1 + 1 = 5. An empty list
    // only deletes, because an empty sum is 0.
    SQL"DELETE FROM agri_declarations_comptages_maj WHERE enqueteid = $idSurvey and codeexploitation = $idExploitation".executeUpdate() +
      updatedCounters.map { updatedCounter => SQL"""INSERT INTO agri_declarations_comptages_maj (enqueteid, codeexploitation, codeinstallation, id , typeequipement, marque,
                                                                   reference, coefficientlecture, anneepose, anneerevision, partage, commentaires, location)
          VALUES (
             $idSurvey,
             $idExploitation,
             ${updatedCounter.idInstallation},
             ${updatedCounter.id},
             ${updatedCounter.materielType},
             ${updatedCounter.brand},
             ${updatedCounter.serialNumber},
             ${updatedCounter.readingCoefficient},
             ${updatedCounter.installationYear},
             ${updatedCounter.revisionYear},
             ${updatedCounter.isShared},
             ${updatedCounter.comment},
             ${updatedCounter.rent}
      )""".executeUpdate() }.sum
  }
}
