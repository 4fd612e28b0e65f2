/*
 * Defines the data-access contract for provisional installation usages: fetching one usage or a
 * declaration's usages, rewriting them, copying them to a new survey, and computing a volume.
 * Methods suffixed WC run on a Connection the caller supplies implicitly, and
 * duplicateDeclarationsUsages exists only in that form.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.survey.domain.SurveyDuplicateParams

/**
 * Without another binding, Guice injects AnormInstallationUsageProvisionalDao for this trait.
 */
@ImplementedBy(classOf[AnormInstallationUsageProvisionalDao])
trait InstallationUsageProvisionalDao {

	def getUsage(idProvisionalUsage: Long): Option[InstallationUsageProvisionalWithLinks]
	def getUsageWC(idProvisionalUsage: Long)(implicit c: Connection): Option[InstallationUsageProvisionalWithLinks]
	def getDeclarationUsages(idExploitation: Long, idInstallation: Long, idSurvey: Long, currentYear: Boolean):
		Seq[InstallationUsageProvisionalWithLinks]
	def getDeclarationUsagesWC(idExploitation: Long, idInstallation: Long, idSurvey: Long, currentYear: Boolean)
			(implicit c: Connection): Seq[InstallationUsageProvisionalWithLinks]
	def updateDeclarationUsages(idExploitation: Long, idInstallation: Long, updateLogin: String, idSurvey: Long,
															declarationUsages: Seq[InstallationUsageProvisionalWithLinks]): Int
	def updateDeclarationUsagesWC(idExploitation: Long, idInstallation: Long, updateLogin: String, idSurvey: Long,
																declarationUsages: Seq[InstallationUsageProvisionalWithLinks])(implicit c: Connection): Int
	def duplicateDeclarationsUsages(sdp: SurveyDuplicateParams, newIdSurvey: Long)(implicit c: Connection): Long
	def getCalculatedVolume(usage: InstallationUsageProvisional, uge: Int): Option[Double]
}
