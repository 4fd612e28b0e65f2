/*
 * Declares data access for contributors updated within a survey declaration: reading them by
 * survey, saving one or many, overwriting them from folder contacts, deleting them per
 * exploitation and survey, and validating them against a declaration under a login. @ImplementedBy
 * makes Guice inject AnormUpdatedContributorDao unless another binding overrides it.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.survey.domain.DeclarationWithLinks
import fr.belrabex.daeau.referentials.contact.Contact

@ImplementedBy(classOf[AnormUpdatedContributorDao])
trait UpdatedContributorDao {
  def getUpdatedContributors(idSurvey: Long): Seq[UpdatedContributorWithLinks]
  /**
   * Methods suffixed WC take the caller's implicit Connection, so several calls can share one
   * connection or transaction; validateUpdatedContributors exists only in this form.
   */
  def getUpdatedContributorsWC(idSurvey: Long)(implicit c: Connection): Seq[UpdatedContributorWithLinks]
  def updateUpdatedContributors(updatedContributors: Seq[UpdatedContributorWithLinks]): Long
  def updateUpdatedContributor(updatedContributors: UpdatedContributorWithLinks): Long
  def updateUpdatedContributorWC(updatedContributors: UpdatedContributorWithLinks)(implicit c: Connection): Long
  def updateUpdatedContributorFromFolder(contacts: Seq[Contact], idExploitation: Long, idSurveyToOverwrite: Long): Int
  def updateUpdatedContributorFromFolderWC(contact: Contact, idSurveyToOverwrite: Long)(implicit c: Connection): Int
  def deleteUpdatedContributorsByExploitation(idExploitation: Long, idSurvey: Long): Int
  def deleteUpdatedContributorsByExploitationWC(idExploitation: Long, idSurvey: Long)(implicit c: Connection): Int
  def validateUpdatedContributors(idExploitation: Long, declaration: DeclarationWithLinks, login: String)(implicit c: Connection): Int
}
