/*
 * Stores which installations are linked to an updated contributor in each survey, as rows of
 * agri_declarations_intervenants_installations_maj keyed by survey, contributor, temp flag and
 * installation. Each WC method runs on the caller's implicit Connection, and its plain twin only
 * wraps it in a new connection for the read or a transaction for the writes; writes return
 * affected-row totals.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_installations

import java.sql.Connection

import anorm._
import com.google.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormUpdateContributorInstallationDao @Inject() (implicit database: Database) extends UpdatedContributorInstallationDao{

  override def getUpdatedContributorInstallations(idContributor: Long, isTemp: Boolean, idSurvey: Long): Seq[UpdatedContributorInstallation] =
    database.withConnection {implicit c =>
      getUpdatedContributorInstallationsWC(idContributor, isTemp, idSurvey)
    }

  override def getUpdatedContributorInstallationsWC(idContributor: Long, isTemp: Boolean, idSurvey: Long)(implicit c: Connection): Seq[UpdatedContributorInstallation] =
    // The temp flag must match as well, so a temporary and a non-temporary contributor sharing one
    // id get separate link sets.
    SQL"""SELECT * FROM agri_declarations_intervenants_installations_maj WHERE enqueteid = $idSurvey AND
       codeintervenant = $idContributor AND
       codetemp = $isTemp
       """.as(UpdatedContributorInstallation.parser.*)

  override def updateUpdatedContributorInstallations(updatedContributorInstallations: Seq[UpdatedContributorInstallation]): Int =
    database.withTransaction {implicit c =>
      updateUpdatedContributorInstallationsWC(updatedContributorInstallations)
    }

  // Replaces the survey's existing link for each installation, then inserts the new one
  override def updateUpdatedContributorInstallationsWC(updatedContributorInstallations: Seq[UpdatedContributorInstallation])(implicit c: Connection): Int =
    (for(contributorInstallation <- updatedContributorInstallations) yield {
      // The delete matches only survey and installation, not contributor, so an installation
      // already linked to another contributor moves to this one. The sum adds deleted and inserted
      // rows: replacing one existing link gives 1 + 1 = 2, a new link 0 + 1 = 1, and an empty
      // sequence runs nothing and returns 0.
      SQL"""DELETE FROM agri_declarations_intervenants_installations_maj WHERE enqueteid = ${contributorInstallation.surveyId} AND
       codeinstallation = ${contributorInstallation.idInstallation}""".executeUpdate() +
      SQL"""INSERT INTO agri_declarations_intervenants_installations_maj (enqueteid, codeintervenant, codetemp, codeinstallation, loginmaj, datemaj, mode)
                  VALUES (
                     ${contributorInstallation.surveyId},
                     ${contributorInstallation.idContributor},
                     ${contributorInstallation.isTemp},
                     ${contributorInstallation.idInstallation},
                     ${contributorInstallation.updateLogin},
                     ${DateTime.now().toDate},
                     ${contributorInstallation.mode}
                 )""".executeUpdate()
    }).sum

  override def deleteUpdatedContributorInstallations(idContributor: Long, isTemp: Boolean, idSurvey: Long): Int =
    database.withTransaction {implicit c =>
      deleteUpdatedContributorInstallationsWC(idContributor, isTemp, idSurvey)
    }

  /**
   * Removes every installation link of this contributor and temp flag in the survey, whatever the
   * installation.
   */
  override def deleteUpdatedContributorInstallationsWC(idContributor: Long, isTemp: Boolean, idSurvey: Long)(implicit c: Connection): Int =
    SQL"""DELETE FROM agri_declarations_intervenants_installations_maj WHERE enqueteid = $idSurvey AND
       codeintervenant = $idContributor AND
       codetemp = $isTemp""".
      executeUpdate()
}
