/*
 * Reads, rewrites and copies the installation declarations that an exploitation made in a survey,
 * held in AGRI_DECLARATIONS_PT_PREL, along with their linked usages, casings, tanks and materials,
 * which the injected DAOs handle. Each read or write has two forms. The WC form takes an implicit
 * Connection so callers can share one transaction. The other form opens a transaction on the
 * Database and hands off to the WC form. Reads build each declaration's links by querying every
 * linked DAO. Writes delete all rows for the survey and exploitation, insert them again and pass
 * each set of links to its DAO.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation

import java.sql.Connection

import anorm.SqlParser.get
import anorm._
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.casing.DeclarationCasingDao
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.DeclarationTankDao
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.InstallationUsageProvisionalDao
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.updatedMaterial.UpdatedMaterialDao
import fr.belrabex.daeau.agri_mobile.survey.domain._
import javax.inject.Inject
import play.api.db.Database

/**
 * All constructor parameters are implicit, so the Database and the four linked DAOs can also be
 * resolved implicitly inside the class body.
 */
class AnormDeclarationInstallationDao @Inject() (implicit database: Database,
																								 installationUsageProvisonalDao: InstallationUsageProvisionalDao,
																								 declarationCasingDao: DeclarationCasingDao,
																								 declarationTankDao: DeclarationTankDao,
																								 updatedMaterialDao: UpdatedMaterialDao) extends DeclarationInstallationDao {

	/**
	 * The transaction keeps the main query and every linked-DAO query on one connection.
	 */
	override def getDeclarationInstallations(idExploitation: Long, idSurvey: Long): Seq[DeclarationInstallationWithLinks] =
		database.withTransaction { implicit connection =>
			getDeclarationInstallationsWC(idExploitation, idSurvey)
		}

	override def getDeclarationInstallationsWC(idExploitation: Long, idSurvey: Long)
																						(implicit c: Connection): Seq[DeclarationInstallationWithLinks] = {

		val declarationInstallations =
			// Both ids filter the rows, so the rows' idExploitation equals the argument. No match
			// gives an empty Seq.
			SQL"SELECT * FROM AGRI_DECLARATIONS_PT_PREL WHERE enqueteid = $idSurvey and codeexploitation = $idExploitation".
				as(DeclarationInstallation.parser.*)

		declarationInstallations.map(declarationInstallation => {
			// Usages are fetched twice, once with currentYear false and once with true, and fill
			// the two usage slots. Every link is wrapped in Some, so read results always carry all
			// five links.
			new DeclarationInstallationWithLinks(
				declarationInstallation,
				DeclarationInstallationLinks(
					declarationInstallation.idInstallation,
					Some(installationUsageProvisonalDao.getDeclarationUsagesWC(
						idExploitation, declarationInstallation.idInstallation, idSurvey, currentYear = false)),
					Some(installationUsageProvisonalDao.getDeclarationUsagesWC(
						idExploitation, declarationInstallation.idInstallation, idSurvey, currentYear = true)),
					Some(declarationCasingDao.getUpdatedCasingsWC(
						idSurvey, declarationInstallation.idExploitation, declarationInstallation.idInstallation)),
					Some(declarationTankDao.getUpdatedTanksWC(
						idSurvey, declarationInstallation.idExploitation, declarationInstallation.idInstallation)),
					Some(updatedMaterialDao.getUpdatedMaterialsWC(
						idSurvey, declarationInstallation.idExploitation, declarationInstallation.idInstallation))))
		})
	}

	/**
	 * Running in one transaction means a failing insert rolls back the delete, so the old rows are
	 * not lost.
	 */
	override def updateDeclarationInstallations(idExploitation: Long, updateLogin: String, idSurvey: Long,
																							installations: Seq[DeclarationInstallationWithLinks]): Int =
		database.withTransaction { implicit c =>
			updateDeclarationInstallationsWC(idExploitation, updateLogin, idSurvey, installations)
		}

	override def updateDeclarationInstallationsWC(idExploitation: Long, updateLogin: String, idSurvey: Long,
																								installations: Seq[DeclarationInstallationWithLinks])
																							 (implicit c: Connection): Int = {
		// Deleting first lets the inserts below replace the whole set without duplicate keys. The
		// count of deleted rows is part of the returned total.
		val delete: Int =
			SQL"DELETE FROM AGRI_DECLARATIONS_PT_PREL WHERE enqueteid = $idSurvey and codeexploitation = $idExploitation".executeUpdate()

		// The result adds the deleted rows, the inserted rows and the counts returned by the
		// linked DAOs. Example: 2 deleted, 2 installations each inserting 1 row with the usage DAO
		// returning 3 gives 2 + (1+3) + (1+3) = 10.
		delete + installations.map(declarationInstallation => {
			// Past and current-year usages are merged into one list, with None read as empty.
			val listUsages = declarationInstallation.link_usages.getOrElse(Seq()) ++
				declarationInstallation.link_usagesCurrent.getOrElse(Seq())

			// The usage update always runs, even with an empty list. Casings, tanks and materials
			// are written only when their link is Some. A None is removed by flatten, and that DAO
			// is not called.
			SQL"""INSERT INTO AGRI_DECLARATIONS_PT_PREL (enqueteid, codeexploitation, codeinstallation, codeetat)
                      VALUES (
                         $idSurvey,
                         $idExploitation,
                         ${declarationInstallation.idInstallation},
                         ${declarationInstallation.stateCode}
                  )""".executeUpdate() +
				Seq(
					Some(installationUsageProvisonalDao.updateDeclarationUsagesWC(
						idExploitation, declarationInstallation.idInstallation,
						updateLogin, idSurvey, listUsages)),
					declarationInstallation.link_sampleCasings.map(
						declarationCasingDao.updateUpdatedCasingsWC(
							idSurvey, declarationInstallation.idExploitation,
							declarationInstallation.idInstallation, _)),
					declarationInstallation.link_sampleTanks.map(
						declarationTankDao.updateUpdatedTanksWC(
							idSurvey, declarationInstallation.idExploitation,
							declarationInstallation.idInstallation, _)),
					declarationInstallation.link_equipments.map(
						updatedMaterialDao.updateUpdatedMaterialsWC(
							idSurvey, declarationInstallation.idExploitation,
							declarationInstallation.idInstallation, _))).flatten.sum
		}).sum
	}

	/**
	 * Uses the caller's connection and returns the number of declaration rows inserted for
	 * newIdSurvey.
	 */
	override def duplicateDeclarationInstallations(sdp: SurveyDuplicateParams, newIdSurvey: Long)
																								(implicit c: Connection): Long = {

		// Reads the three selected columns by position, each as a Long.
		val parser = get[Long](1) ~ get[Long](2) ~ get[Long](3)

		// The "#" before the year makes anorm inline the value literally inside the quoted date
		val insertionIntoInstallation =
			// Keeps only installations whose old-survey declaration has codeetat other than 2,
			// whose end date is null or after 1 January of the new year, and whose exploitation
			// status is null or not '2'. The copied codeetat comes from pt, not from the old
			// declaration.
			SQL"""select pt.codeexploitation, pt.codeinstallation, pt.codeetat
                                 	from agri_exploitations_points_prelevements pt
                                 		inner join agri_exploitations exploit on (pt.codeExploitation=exploit.codeExploitation)
                                        inner join agri_declarations_pt_prel ptdec
                                            on (ptdec.codeexploitation = pt.codeexploitation
                                                and ptdec.enqueteid = ${sdp.idSurvey}
                                                and ptdec.codeinstallation = pt.codeinstallation)
                                 where ptdec.codeetat <> 2
                                        and (pt.datefin is null or pt.datefin>'01/01/#${sdp.newSurveyYear}')
                                        and (exploit.statut is null or exploit.statut<>'2')
                                        and pt.codeexploitation in (
                                            select distinct codeexploitation from agri_declarations_pt_prel where enqueteid=${sdp.idSurvey})""".as(parser *).map {
				case codeexploitation ~ codeinstallation ~ codeetat =>
					(codeexploitation, codeinstallation, codeetat)
			}

		// Inserts one row per selected installation. Linked usages, casings, tanks and materials
		// are not copied here.
		insertionIntoInstallation.map(newDecl => {

			SQL"""INSERT INTO AGRI_DECLARATIONS_PT_PREL (enqueteid, codeexploitation, codeinstallation, codeetat)
              VALUES (
                 $newIdSurvey,
                 ${newDecl._1},
                 ${newDecl._2},
                 ${newDecl._3}
              )""".executeUpdate()
		}).sum
	}

}
