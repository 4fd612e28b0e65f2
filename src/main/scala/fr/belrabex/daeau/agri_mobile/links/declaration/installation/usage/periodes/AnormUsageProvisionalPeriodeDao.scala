/*
 * Stores the periods of one usage of one installation in AGRI_PREL_USAGES_PREVI_PERIODES, keyed by
 * codeinstallation and idusage. Methods without the WC suffix take a connection or transaction
 * from the injected Database and delegate to their WC counterpart. Updates replace the whole row
 * set of a pair, while duplication only inserts copies under a new survey and usage.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.periodes

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database
import scala.language.postfixOps

class AnormUsageProvisionalPeriodeDao @Inject()(implicit database: Database) extends UsageProvisionalPeriodeDao {

	override def getUsagesProvisionalPeriodes(idInstallation: Long, idUsage: Long): Seq[UsageProvisionalPeriode] = {
		database.withConnection(implicit c => getUsagesProvisionalPeriodesWC(idInstallation, idUsage))
	}

	override def getUsagesProvisionalPeriodesWC(idInstallation: Long, idUsage: Long)
																						 (implicit c: Connection): Seq[UsageProvisionalPeriode] = {
		// The parser with * accepts zero rows, so an unmatched pair yields an empty Seq.
		SQL"""SELECT * FROM AGRI_PREL_USAGES_PREVI_PERIODES WHERE codeinstallation = $idInstallation and idusage = $idUsage"""
			.as(UsageProvisionalPeriode.parser *)
	}

	override def updateUsagesProvisionalPeriodes(idInstallation: Long, idUsage: Long, usagesProvisionalPeriodes: Seq[UsageProvisionalPeriode])
	: Int = {
		// A transaction, so the delete and every insert commit together or roll back together.
		database.withTransaction(
			implicit c => updateUsagesProvisionalPeriodesWC(idInstallation, idUsage, usagesProvisionalPeriodes)
		)
	}

	/**
	 * Deleting first drops rows from a previous save; the result adds both counts, e.g. 3 deleted
	 * and 2 inserted return 5, and an empty list only deletes.
	 */
	override def updateUsagesProvisionalPeriodesWC(idInstallation: Long, idUsage: Long, usagesProvisionalPeriodes: Seq[UsageProvisionalPeriode])
																								(implicit c: Connection): Int = {
		(deleteUsagesProvisionalPeriodesWC(idInstallation, idUsage) +
		usagesProvisionalPeriodes.map { usagesProvisionalPeriode =>
			SQL"""INSERT INTO AGRI_PREL_USAGES_PREVI_PERIODES (codeinstallation, enqueteid, idusage, idperiode, idnumeroperiode)
          VALUES (
             ${idInstallation},
             ${usagesProvisionalPeriode.idSurvey},
             ${idUsage},
             ${usagesProvisionalPeriode.idPeriode},
             ${usagesProvisionalPeriode.idNbPeriode}
      )""".executeUpdate()
		}.sum)
	}

	override def deleteUsagesProvisionalPeriodesWC(idInstallation: Long, idUsage: Long)(implicit c: Connection): Int = {
		SQL"""DELETE FROM AGRI_PREL_USAGES_PREVI_PERIODES WHERE codeinstallation = $idInstallation and idusage = $idUsage"""
			.executeUpdate()
	}

	/**
	 * Nothing is deleted; each row keeps its own installation and only survey and usage change, so
	 * an empty list returns 0.
	 */
	override def duplicateUsagesProvisionalPeriodesWC(newIdSurvey: Long, newIdUsage: Long,
																										usagesProvisionalPeriodes: Seq[UsageProvisionalPeriode])
																									 (implicit c: Connection): Int = {
		usagesProvisionalPeriodes.map ({ usagesProvisionalPeriode =>
			SQL"""INSERT INTO AGRI_PREL_USAGES_PREVI_PERIODES (codeinstallation, enqueteid, idusage, idperiode, idnumeroperiode)
          VALUES (
             ${usagesProvisionalPeriode.idInstallation},
             ${newIdSurvey},
             ${newIdUsage},
             ${usagesProvisionalPeriode.idPeriode},
             ${usagesProvisionalPeriode.idNbPeriode}
      )""".executeUpdate()
		}).sum
	}
}
