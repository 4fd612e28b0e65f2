/*
 * Contract for reading, replacing and duplicating declaration installations with their links,
 * keyed by exploitation and survey ids; Guice binds it to AnormDeclarationInstallationDao by
 * default. Read and update each come in two forms: one without a connection, and a WC form that
 * runs on the caller's implicit Connection so it can share the caller's transaction.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.survey.domain.{DeclarationInstallationWithLinks, SurveyDuplicateParams}

@ImplementedBy(classOf[AnormDeclarationInstallationDao])
trait DeclarationInstallationDao  {
  def getDeclarationInstallations(idExploitation: Long, idSurvey: Long): Seq[DeclarationInstallationWithLinks]

  def getDeclarationInstallationsWC(idExploitation: Long, idSurvey: Long)(implicit c: Connection): Seq[DeclarationInstallationWithLinks]

  def updateDeclarationInstallations(idExploitation: Long, updateLogin: String,
                                     idSurvey: Long, installations: Seq[DeclarationInstallationWithLinks]): Int

  def updateDeclarationInstallationsWC(idExploitation: Long, updateLogin: String,
                                      idSurvey: Long, installations: Seq[DeclarationInstallationWithLinks])
                                      (implicit c: Connection): Int

  /**
   * Duplication exists only in the connection-taking form, so the caller must supply the
   * Connection and decide the transaction around it.
   */
  def duplicateDeclarationInstallations(sdp: SurveyDuplicateParams, newIdSurvey: Long)(implicit c: Connection): Long
}
