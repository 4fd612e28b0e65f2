package fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_types

import java.sql.Connection

import anorm._
import com.google.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

/**
 * Data access for agri_declarations_intervenants_roles_maj. Each plain method opens its own
 * connection or transaction, while each WC variant runs on the caller's connection so it can join
 * a larger transaction.
 */
class AnormUpdateContributorTypeDao @Inject()(implicit database: Database) extends UpdatedContributorTypeDao {
	/**
	 * Get updated contributor types by contributor
	 * @param idContributor
	 *   the id of the contributor
	 * @param isTemp
	 *   a boolean to know if the contributor is temporary or not
	 * @param idSurvey
	 *   the id of the survey
	 * @return
	 *   the list of all their updated links with their exploitations
	 */
	override def getUpdatedContributorTypes(idContributor: Long, isTemp: Boolean, idSurvey: Long) =
		database.withConnection { implicit c => getUpdatedContributorTypesWC(idContributor, isTemp, idSurvey) }

	override def getUpdatedContributorTypesWC(idContributor: Long, isTemp: Boolean, idSurvey: Long)(implicit c: Connection): Seq[UpdatedContributorType] =
		// All three keys must match, so a row with the same contributor id but the other codetemp
		// value is not returned.
		SQL"""SELECT * FROM agri_declarations_intervenants_roles_maj WHERE enqueteid = $idSurvey AND
                                                                           codeintervenant = $idContributor AND
                                                                           codetemp = $isTemp
		   """.as(UpdatedContributorType.parser.*)

	/**
	 * Get updated contributor types by exploitation
	 * @param idExploitation
	 *   the id of the exploitation
	 * @param idSurvey
	 *   the id of the survey
	 * @return
	 *   the list of all their updated links with their contributors
	 */
	override def getUpdatedContributorTypesByExploit(idExploitation: Long, idSurvey: Long) =
		database.withConnection { implicit c => getUpdatedContributorTypesByExploitWC(idExploitation, idSurvey) }

	/**
	 * No contributor filter, so both temporary and non-temporary contributors of the exploitation
	 * are returned.
	 */
	override def getUpdatedContributorTypesByExploitWC(idExploitation: Long, idSurvey: Long)(implicit c: Connection): Seq[UpdatedContributorType] =
		SQL"""SELECT * FROM agri_declarations_intervenants_roles_maj WHERE enqueteid = $idSurvey AND
                                                                           codeexploitation = $idExploitation
		   """.as(UpdatedContributorType.parser.*)

	/**
	 * Update an updated contributor type
	 * @param idContributor
	 *   the id of the contributor
	 * @param isTemp
	 *   a boolean to know if the contributor is temporary or not
	 * @param idSurvey
	 *   the id of the survey
	 * @param updatedContributorTypes
	 *   the new updated contributor types to save
	 */
	override def updateUpdatedContributorTypes(idContributor: Long, isTemp: Boolean, idSurvey: Long,
																						 updatedContributorTypes: Seq[UpdatedContributorType]) =
		// All deletes and inserts commit together, or are all rolled back if one statement fails.
		database.withTransaction { implicit c =>
			updateUpdatedContributorTypesWC(idContributor, isTemp, idSurvey, updatedContributorTypes) }

	override def updateUpdatedContributorTypesWC(idContributor: Long, isTemp: Boolean, idSurvey: Long, updatedContributorTypes: Seq[UpdatedContributorType])
	                                   (implicit c: Connection) =
		// Each entry first deletes the matching row (same survey, exploitation, type, the given
		// contributor and codetemp), then inserts its own values. The result sums the row counts
		// of both statements: a replaced row gives 1 + 1 = 2, a new one gives 0 + 1 = 1. An empty
		// sequence runs no SQL and returns 0.
		updatedContributorTypes.map(contributorType => {
			SQL"""DELETE FROM agri_declarations_intervenants_roles_maj WHERE enqueteid = $idSurvey AND
                                                                       codeexploitation = ${contributorType.idExploitation} AND
                                                                       typeintervenant = ${contributorType.contributorType} AND
                                                                       codeintervenant = $idContributor AND
                                                                       codetemp = $isTemp""".executeUpdate() +
			SQL"""INSERT INTO agri_declarations_intervenants_roles_maj (enqueteid, codeexploitation, codeintervenant, codetemp, typeintervenant, loginmaj, datemaj, mode)
              VALUES (
                 $idSurvey,
                 ${contributorType.idExploitation},
                 ${contributorType.idContributor},
                 ${contributorType.isTemp},
                 ${contributorType.contributorType},
                 ${contributorType.updateLogin},
                 ${DateTime.now().toDate},
                 ${contributorType.mode}
             )""".executeUpdate()
		}).sum

	/**
	 * Update an updated contributor type
	 * @param idExploitation
	 *   the id of the exploitation
	 * @param idSurvey
	 *   the id of the survey
	 * @param updatedContributorTypes
	 *   the new updated contributor types to save
	 */
	override def updateUpdatedContributorTypesDecla(idExploitation: Long, idSurvey: Long,
																									updatedContributorTypes: Seq[UpdatedContributorType]) =
		database.withTransaction { implicit c =>
			updateUpdatedContributorTypesDeclaWC(idExploitation, idSurvey, updatedContributorTypes) }

	override def updateUpdatedContributorTypesDeclaWC(idExploitation: Long, idSurvey: Long,
																									updatedContributorTypes: Seq[UpdatedContributorType])
	                                        (implicit c: Connection) = {
		// Rows are replaced wholesale: every row of this exploitation in the survey is deleted,
		// whatever its contributor or type, before the entries are inserted. An empty sequence
		// therefore just clears the exploitation. The result is rows deleted plus rows inserted,
		// e.g. 3 old rows and 2 new entries give 5.
		deleteUpdatedContributorTypesByExploitWC(idExploitation, idSurvey) + updatedContributorTypes.map(contributorType => {
			SQL"""INSERT INTO agri_declarations_intervenants_roles_maj (enqueteid, codeexploitation, codeintervenant, codetemp, typeintervenant, loginmaj, datemaj, mode)
              VALUES (
                 $idSurvey,
                 ${contributorType.idExploitation},
                 ${contributorType.idContributor},
                 ${contributorType.isTemp},
                 ${contributorType.contributorType},
                 ${contributorType.updateLogin},
                 ${DateTime.now().toDate},
                 ${contributorType.mode}
             )""".executeUpdate()
		}).sum
	}

	/**
	 * Delete an updated contributor types by contributor
	 * @param idContributor
	 *   the id of the contributor
	 * @param isTemp
	 *   a boolean to know if the contributor is temporary or not
	 * @param idExploitation
	 *   the id of the exploitation
	 * @param idSurvey
	 *   the id of the survey
	 */
	override def deleteUpdatedContributorTypes(idContributor: Long, isTemp: Boolean, idExploitation: Long, idSurvey: Long) =
		database.withTransaction { implicit c =>
			deleteUpdatedContributorTypesWC(idContributor, isTemp, idExploitation, idSurvey) }

	override def deleteUpdatedContributorTypesWC(idContributor: Long, isTemp: Boolean, idExploitation: Long, idSurvey: Long)(implicit c: Connection) =
		// Removes every contributor type of this contributor on this one exploitation, not a
		// single type.
		SQL"""DELETE FROM agri_declarations_intervenants_roles_maj WHERE enqueteid = $idSurvey AND
                                                                       codeexploitation = $idExploitation AND
                                                                       codeintervenant = $idContributor AND
                                                                       codetemp = $isTemp"""
			.executeUpdate()

	/**
	 * Delete an updated contributor types by contributor
	 * @param idContributor
	 *   the id of the contributor
	 * @param isTemp
	 *   a boolean to know if the contributor is temporary or not
	 * @param idSurvey
	 *   the id of the survey
	 */
	override def deleteUpdatedContributorTypesById(idContributor: Long, isTemp: Boolean, idSurvey: Long) =
		database.withTransaction { implicit c => deleteUpdatedContributorTypesByIdWC(idContributor, isTemp, idSurvey) }

	/**
	 * Removes this contributor's rows across all exploitations of the survey.
	 */
	override def deleteUpdatedContributorTypesByIdWC(idContributor: Long, isTemp: Boolean, idSurvey: Long)(implicit c: Connection) =
		SQL"""DELETE FROM agri_declarations_intervenants_roles_maj WHERE enqueteid = $idSurvey AND
                                                                       codeintervenant = $idContributor AND
                                                                       codetemp = $isTemp"""
			.executeUpdate()

	/**
	 * Delete an updated contributor types by exploitation
	 * @param idExploitation
	 *   the id of the exploitation
	 * @param idSurvey
	 *   the id of the survey
	 */
	override def deleteUpdatedContributorTypesByExploit(idExploitation: Long, idSurvey: Long) =
		database.withTransaction { implicit c => deleteUpdatedContributorTypesByExploitWC(idExploitation, idSurvey) }

	override def deleteUpdatedContributorTypesByExploitWC(idExploitation: Long, idSurvey: Long)(implicit c: Connection) =
		// Removes every contributor and type linked to the exploitation in this survey.
		SQL"""DELETE FROM agri_declarations_intervenants_roles_maj WHERE enqueteid = $idSurvey AND
                                                                       codeexploitation = $idExploitation"""
			.executeUpdate()
}
