/*
 * Defines the persistence contract for the periods linked to an installation's usage, with one
 * form managing its own connection and a WC form running on the caller's implicit Connection;
 * deletion and duplication exist only as WC.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.periodes

import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Without another binding, Guice injects AnormUsageProvisionalPeriodeDao for this trait.
 */
@ImplementedBy(classOf[AnormUsageProvisionalPeriodeDao])
trait UsageProvisionalPeriodeDao {

	def getUsagesProvisionalPeriodes(idInstallation: Long, idUsage: Long): Seq[UsageProvisionalPeriode]
	def getUsagesProvisionalPeriodesWC(idInstallation: Long, idUsage: Long)
																		(implicit c: Connection): Seq[UsageProvisionalPeriode]
	def updateUsagesProvisionalPeriodes(idInstallation: Long, idUsage: Long, usagesProvisionalPeriodes: Seq[UsageProvisionalPeriode]): Int
	def updateUsagesProvisionalPeriodesWC(idInstallation: Long, idUsage: Long, usagesProvisionalPeriodes: Seq[UsageProvisionalPeriode])
																			 (implicit c: Connection): Int
	def deleteUsagesProvisionalPeriodesWC(idInstallation: Long, idUsage: Long)
																			 (implicit c: Connection): Int
	def duplicateUsagesProvisionalPeriodesWC(newIdSurvey: Long, newIdUsage: Long, usagesProvisionalPeriodes: Seq[UsageProvisionalPeriode])
																			 (implicit c: Connection): Int
}
