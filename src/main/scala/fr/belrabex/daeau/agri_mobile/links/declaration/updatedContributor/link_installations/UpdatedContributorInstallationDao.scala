/*
 * Declares reading, replacing and deleting the installation links of one updated contributor in a
 * survey, selected by contributor id, temp flag and survey id. Each operation has a plain form and
 * a WC form taking an implicit Connection, letting callers run it inside their own transaction;
 * Guice injects AnormUpdateContributorInstallationDao by default.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_installations

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormUpdateContributorInstallationDao])
trait UpdatedContributorInstallationDao {
  def getUpdatedContributorInstallations(idContributor: Long, isTemp: Boolean, idSurvey: Long): Seq[UpdatedContributorInstallation]
  def getUpdatedContributorInstallationsWC(idContributor: Long, isTemp: Boolean, idSurvey: Long)(implicit c: Connection): Seq[UpdatedContributorInstallation]
  def updateUpdatedContributorInstallations(updatedContributorInstallations: Seq[UpdatedContributorInstallation]): Int
  def updateUpdatedContributorInstallationsWC(updatedContributorInstallations: Seq[UpdatedContributorInstallation])(implicit c: Connection): Int
  def deleteUpdatedContributorInstallations(idContributor: Long, isTemp: Boolean, idSurvey: Long): Int
  def deleteUpdatedContributorInstallationsWC(idContributor: Long, isTemp: Boolean, idSurvey: Long)(implicit c: Connection): Int
}
