/*
 * Reads and writes survey declarations of agricultural exploitations through Anorm SQL on an
 * injected Play `Database`, and builds richer views by calling many injected link DAOs. Read
 * methods load a `Declaration` row, then `getDeclarationWithLinks` attaches installations,
 * chronicles, pumps, counters, sampling points, situations and contributor types from the same
 * connection. The stats methods add usage aggregates computed in SQL, plus a counter volume and an
 * eligible tank volume computed here. Write paths rewrite or validate a declaration inside one
 * transaction, so every `...WC` helper and private method must run on the caller's implicit
 * connection.
 */
package fr.belrabex.daeau.agri_mobile.survey.anorm

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.administration.itf.SieauParametersDao
import javax.inject.Inject
import fr.belrabex.daeau.agri_mobile.exploitation.ExploitationDao
import fr.belrabex.daeau.agri_mobile.links.declaration.chronicle.AgriMatChronicleDao
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.DeclarationInstallationDao
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.UpdatedContributorDao
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_types.UpdatedContributorTypeDao
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedCounter.UpdatedCounterDao
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedPump.UpdatedPumpDao
import fr.belrabex.daeau.agri_mobile.links.declaration.volume.{DeclarationVolumes, DeclarationVolumesDao}
import fr.belrabex.daeau.agri_mobile.links.exploitation.contributors.ExploitationContributorDao
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.ExploitationSamplingPointDao
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sampleCasing.SampleCasingDao
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sampleTank.SampleTankDao
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.usage.InstallationUsageRealDao
import fr.belrabex.daeau.agri_mobile.links.survey.parameters.{SurveyParam, SurveyParamsDao}
import fr.belrabex.daeau.agri_mobile.referencial.counterVolume.AnormCounterVolumeDao
import fr.belrabex.daeau.agri_mobile.referencial.tank.AgriTankDao
import fr.belrabex.daeau.agri_mobile.survey.domain.Input.DeclarationIdCommentInput
import fr.belrabex.daeau.agri_mobile.survey.domain.{DeclarationWithLinks, DeclarationWithStatsAndVolumes, DeclarationWithStatsLight, DeclarationWithStatsLinks}
import fr.belrabex.daeau.agri_mobile.survey.itf.DeclarationDao
import fr.belrabex.daeau.agri_mobile.survey.model.Declaration
import fr.belrabex.daeau.materiel.itf.variousMateriel.VariousSituationDao
import fr.belrabex.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

/**
 * All dependencies are injected, and the `Database` and DAOs are implicit parameters. Helper
 * methods that take an implicit `Connection` run inside the connection or transaction that the
 * public method opens.
 */
class AnormDeclarationDao @Inject()(implicit database: Database, logUtil: LogUtil,
									exploitationSamplingPointDao: ExploitationSamplingPointDao,
									exploitationContributorDao: ExploitationContributorDao,
									declarationInstallationDao: DeclarationInstallationDao,
									matChronicleDao: AgriMatChronicleDao,
									updatedPumpDao: UpdatedPumpDao, updatedCounterDao: UpdatedCounterDao,
									updatedContributorDao: UpdatedContributorDao, sampleTankDao: SampleTankDao,
									sampleCasingDao: SampleCasingDao, installationUsageRealDao: InstallationUsageRealDao,
									exploitationDao: ExploitationDao,
									declarationVolumesDao: DeclarationVolumesDao,
									variousSituationDao: VariousSituationDao,
									updatedContributorTypeDao: UpdatedContributorTypeDao,
									anormCounterVolumeDao: AnormCounterVolumeDao,
									sieauParametersDao: SieauParametersDao, agriTankDao: AgriTankDao, surveyParamsDao: SurveyParamsDao) extends DeclarationDao {

	/**
	  * Get declaration for one exploitation
	  *
	  * @param idExploitation Exploitation id of the declaration
	  * @return Declaration object
	  */
	override def getDeclarationByIdExploitation(idExploitation: Int, user: String): Option[DeclarationWithLinks] = {
		// Only declarations of an open survey are returned: status 1 and already started. Ordinary
		// users can read until `datefin`. Users with `isadmin = '1'` or `metadata = '1'` can read
		// until `datefinadmin`. If more than one declaration matches, `singleOpt` makes the parse
		// fail instead of choosing one.
		database.withConnection{ implicit c =>
			val declaration = SQL"""select dec.* from AGRI_DECLARATIONS as dec
                      INNER JOIN agri_enquetes as enq ON (dec.enqueteid=enq.id)
					where codeexploitation = $idExploitation
					  and enq.codestatut = 1
					  and enq.datedebut <= now()
					  and (enq.datefin >= now() and exists (select 1 from utilisateurs where login=$user and (isadmin = '0' or isadmin is null))
					OR enq.datefinadmin >= now() and exists (select 1 from utilisateurs where login=$user and (isadmin = '1' or metadata = '1')))"""
				.as(Declaration.parser.singleOpt)

			getDeclarationWithLinks(declaration)
		}
	}

	/**
	 * Unlike the overload above, no survey status, date window or user check applies. The
	 * declaration whose survey started most recently is chosen.
	 */
	override def getDeclarationByIdExploitation(idExploitation: Int): Option[DeclarationWithLinks] = {
		database.withConnection{ implicit c =>
			val declaration = SQL"""select dec.* from AGRI_DECLARATIONS as dec
					INNER JOIN agri_enquetes as enq ON (dec.enqueteid=enq.id)
						where codeexploitation = $idExploitation
							order by datedebut
								desc limit 1"""
				.as(Declaration.parser.singleOpt)

			getDeclarationWithLinks(declaration)
		}
	}

	/**
	 * Used by `validateDeclarations` to find the declaration of one exploitation in a given
	 * survey. It opens its own connection from the pool rather than reusing the caller's
	 * transaction.
	 */
	private def getDeclarationByIdExploitationAndSurvey(idExploitation: Long, idSurvey: Long): Option[DeclarationWithLinks] = {
		database.withConnection{ implicit c =>
			val declaration = SQL"select * from AGRI_DECLARATIONS where codeexploitation = $idExploitation and enqueteid=$idSurvey limit 1"
				.as(Declaration.parser.singleOpt)

			getDeclarationWithLinks(declaration)
		}
	}

	/**
	 * The left joins keep a declaration even when it has no active point (`codeetat=1`) or no
	 * usage. In that case the counts are 0 and the volume sums are null. `reel` and `volumeReel`
	 * cover usages flagged `anneeencours`, while `previ` and `volumePrevi` cover the others.
	 */
	override def getLastDeclarationWithStats(idExploitation: Long): Option[DeclarationWithStatsAndVolumes] = {
		database.withConnection{ implicit c =>
			val declaration = SQL"""select de.*,
				sum(CASE WHEN us.anneeencours is true THEN us.volumedemandeannuel END) as volumeReel,
				sum(CASE WHEN us.anneeencours is false THEN us.volumedemandeannuel END) as volumePrevi,
				COUNT(CASE WHEN us.anneeencours is true THEN 1 END) as reel,
				COUNT(CASE WHEN us.anneeencours is false THEN 1 END) as previ,
				COUNT(distinct pt.codeinstallation) as nbpts,
				ae.annee
			from agri_declarations as de
				left join agri_enquetes as ae on (de.enqueteid = ae.id)
				left join agri_declarations_pt_prel as pt on (de.codeexploitation = pt.codeexploitation and pt.codeetat=1 and de.enqueteid = pt.enqueteid)
				left join agri_prel_usages_previ as us on (pt.codeinstallation = us.codeinstallation and us.idexploitation = de.codeexploitation and de.enqueteid = us.enqueteid)
			where de.codeexploitation = $idExploitation
			group by de.id, de.codeintervenant, de.codestatut, de.datemaj, de.loginmaj,
				de.commentaires, de.derniereetape, de.enqueteid, de.codeexploitation, de.commentaireattribution, ae.annee order by ae.annee desc limit 1"""
				.as(DeclarationWithStatsLight.parser.singleOpt)

			// The survey year and survey id must be set, because `.get` throws on None. The stored
			// volumes fall back to survey id -1 when no survey id is present.
			declaration.map(dc => new DeclarationWithStatsAndVolumes(dc, Some(getDeclarationVolumeReal(idExploitation, dc.year.get)), Some(declarationVolumesDao.getVolumesByExploitationAndSurvey(idExploitation, dc.idSurvey.getOrElse(-1L))), Some(getEligibleTankVolume(idExploitation, dc.idSurvey.get))))
		}
	}

	/**
	 * Same aggregate query as `getLastDeclarationWithStats` without the limit, so each survey of
	 * the exploitation gives one row, newest year first.
	 */
	override def getExploitationDeclarationsWithStats(idExploitation: Long): Seq[DeclarationWithStatsAndVolumes] = {
		database.withConnection{ implicit c =>
			val declarations = SQL"""select de.*,
				sum(CASE WHEN us.anneeencours is true THEN us.volumedemandeannuel END) as volumeReel,
				sum(CASE WHEN us.anneeencours is false THEN us.volumedemandeannuel END) as volumePrevi,
				COUNT(CASE WHEN us.anneeencours is true THEN 1 END) as reel,
				COUNT(CASE WHEN us.anneeencours is false THEN 1 END) as previ,
				COUNT(distinct pt.codeinstallation) as nbpts,
				ae.annee
			from agri_declarations as de
				left join agri_enquetes as ae on (de.enqueteid = ae.id)
				left join agri_declarations_pt_prel as pt on (de.codeexploitation = pt.codeexploitation and pt.codeetat=1 and de.enqueteid = pt.enqueteid)
				left join agri_prel_usages_previ as us on (pt.codeinstallation = us.codeinstallation and us.idexploitation = de.codeexploitation and de.enqueteid = us.enqueteid)
			where de.codeexploitation = $idExploitation
			group by de.id, de.codeintervenant, de.codestatut, de.datemaj, de.loginmaj,
				de.commentaires, de.derniereetape, de.enqueteid, de.codeexploitation, de.commentaireattribution, ae.annee order by ae.annee desc"""
				.as(DeclarationWithStatsLight.parser.*)

			declarations.map(dc => new DeclarationWithStatsAndVolumes(dc, Some(getDeclarationVolumeReal(idExploitation, dc.year.get)), Some(declarationVolumesDao.getVolumesByExploitationAndSurvey(idExploitation, dc.idSurvey.get)), Some(getEligibleTankVolume(idExploitation, dc.idSurvey.get))))
		}
	}

	/**
	 * Sums the counter volume of every sampling point linked to the exploitation for `year`. The
	 * measuring window runs from the start of the previous year up to the start of `year`. A point
	 * with no counter volume adds 0.0, and no points gives 0.0.
	 */
	private def getDeclarationVolumeReal(idExploitation: Long, year: Int)(implicit c: Connection) : Double = {

		val points = exploitationSamplingPointDao.getSamplingPointsByYearWC(idExploitation, year)

		// The volume actually used is read for the year before the survey year, because the survey
		// year is still being declared.
		val yearReal = year - 1

		points
			.map(p => anormCounterVolumeDao.getVolumeM3WC(p.idInstallation.get.toInt,Some(new DateTime(yearReal.toString.concat("-01-01T00:00:00Z"))), Some(new DateTime(year.toString.concat("-01-1T00:00:00Z"))))
				.getOrElse(0.0)).sum

	}

	/**
	 * Sums, for every tank of every active declared point, the share of its capacity that counts
	 * as eligible. A tank counts only if its type is eligible and its capacity reaches the
	 * `minVolumeEligibilityTank` parameter. With no such parameter the threshold is 0, so any
	 * eligible tank counts.
	 */
	private def getEligibleTankVolume(idExploitation: Long, idSurvey: Long)(implicit c: Connection) : Double = {


		val pointsIds = SQL"""SELECT distinct codeinstallation from agri_declarations_pt_prel where codeexploitation=$idExploitation and enqueteid=$idSurvey and codeetat = 1"""
			.as(SqlParser.scalar[Long].*)

		val minVolumeEligibilityTank = sieauParametersDao.getWC("minVolumeEligibilityTank").map(_.value.getOrElse("0").toDouble).getOrElse(0.0)

		pointsIds.map(id => {
			sampleTankDao.getInstallationTanksWC(id)
				.map(tank => {
					// A tank updated in this declaration (its row in
					// `agri_declarations_reservoirs_maj`) takes precedence over the tank as stored
					// on the installation.
					SQL"""SELECT * from agri_declarations_reservoirs_maj WHERE enqueteid = $idSurvey and codeexploitation = $idExploitation and idreservoir = ${tank.idTank.get}"""
						.as(fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.DeclarationTank.parser.singleOpt) match {
						case Some(updatedTank) => {
							val tankType = agriTankDao.getAgriTanksType(updatedTank.tankType.get)
							// The eligible share is capacity / 100 * percent. For example, 2000
							// with 50 percent gives 1000, and a type with no percent counts the
							// full 2000. Both the tank type and its type code must exist,
							// otherwise `.get` throws.
							if(tankType.get.eligibility.getOrElse(false) && updatedTank.capacity.getOrElse(0.0) >= minVolumeEligibilityTank) {
								(updatedTank.capacity.getOrElse(0.0) / 100) * tankType.get.percent.getOrElse(100.0)
							} else {
								0.0
							}
						}
						case None => {
							val tankType = agriTankDao.getAgriTanksType(tank.tankType.get)
							if(tankType.get.eligibility.getOrElse(false) && tank.capacity.getOrElse(0.0) >= minVolumeEligibilityTank) {
								(tank.capacity.getOrElse(0.0) / 100) * tankType.get.percent.getOrElse(100.0)
							} else {
								0.0
							}
						}
					}

				}).sum

		}).sum
	}

	/**
	 * Reads the row by primary key and attaches its links inside one transaction. An unknown id
	 * gives None.
	 */
	override def getDeclaration(idDeclaration: Long): Option[DeclarationWithLinks] = {
		database.withTransaction { implicit c =>
			val declaration = SQL"SELECT * FROM AGRI_DECLARATIONS WHERE id=$idDeclaration"
				.as(Declaration.parser.singleOpt)
			getDeclarationWithLinks(declaration)
		}
	}

	/**
	 * The survey year is read first because sampling points and situations are looked up by year,
	 * while the other links are looked up by survey id. The survey row must exist, since `single`
	 * fails on zero rows. Note that pumps and counters take the survey id before the exploitation
	 * id.
	 */
	private def getDeclarationWithLinks(declaration: Option[Declaration])(implicit c: Connection) = {

		declaration.map(dec => {
			val year = SQL"SELECT annee FROM agri_enquetes WHERE id=${dec.idSurvey.get}".as(SqlParser.scalar[Int].single)
			new DeclarationWithLinks(dec,
				Some(declarationInstallationDao.getDeclarationInstallationsWC(dec.idExploitation.get, dec.idSurvey.get)),
				Some(matChronicleDao.getChroniclesForSurveyWC(dec.idExploitation.get, dec.idSurvey.get)),
				Some(updatedPumpDao.getUpdatedPumpsWC(dec.idSurvey.get, dec.idExploitation.get)),
				Some(updatedCounterDao.getUpdatedCountersWC(dec.idSurvey.get, dec.idExploitation.get)),
				Some(exploitationSamplingPointDao.getSamplingPointsByYearWC(dec.idExploitation.get, year)),
				Some(variousSituationDao.getExploitationSituationByYearWC(dec.idExploitation.get, year)),
				Some(updatedContributorTypeDao.getUpdatedContributorTypesByExploitWC(dec.idExploitation.get, dec.idSurvey.get))
			)

		})
	}

	/**
	 * Inside one transaction, this deletes the exploitation's usage rows for the survey, rewrites
	 * the declaration row, and then hands each link set to its own DAO. A link set left as None is
	 * skipped, not cleared. The result adds up the affected row counts of every step.
	 */
	override def updateDeclarationWithLinks(idExploitation: Long, updateLogin: String, declaration: DeclarationWithLinks): Int = {
		database.withTransaction { implicit c =>
			// Taken before the delete, as the usages written below lock the table for their ids.
			SQL"LOCK TABLE AGRI_PREL_USAGES_PREVI IN EXCLUSIVE MODE".execute()
			SQL"DELETE FROM AGRI_PREL_USAGES_PREVI WHERE enqueteid = ${declaration.idSurvey.get} and idexploitation=$idExploitation"
			.executeUpdate() +
			SQL"""UPDATE AGRI_DECLARATIONS SET
			   codeintervenant = ${declaration.idContributor},
			   codestatut = ${declaration.statusCode},
			   datemaj = ${DateTime.now.toDate},
			   loginmaj = $updateLogin,
			   commentaires = ${declaration.comment},
			   derniereetape = ${declaration.lastStep},
			   enqueteid = ${declaration.idSurvey},
			   codeexploitation = ${declaration.idExploitation}
			WHERE codeexploitation = $idExploitation and enqueteid = ${declaration.idSurvey}""".executeUpdate() +
			Seq(
				declaration.link_declarationInstallation.map(installations => declarationInstallationDao.updateDeclarationInstallationsWC(idExploitation, updateLogin, declaration.idSurvey.get, installations)),
				declaration.link_chronicles.map(chronicles => matChronicleDao.updateChroniclesWC(idExploitation, chronicles)),
				declaration.link_pumps.map(links => updatedPumpDao.updateUpdatedPumpsWC(declaration.idSurvey.get, idExploitation, links)),
				declaration.link_counters.map(links => updatedCounterDao.updateUpdatedCountersWC(declaration.idSurvey.get, idExploitation, links)),
				declaration.link_contributorTypes.map(links => updatedContributorTypeDao.updateUpdatedContributorTypesDeclaWC(idExploitation, declaration.idSurvey.get, links))
			).flatten.sum
		}
	}

	/**
	 * All exploitations are validated in one transaction, and survey parameters are read only
	 * once. If any exploitation has no declaration for the survey, `.get` throws and the
	 * transaction is rolled back. Each exploitation receives only the volume rows that carry its
	 * own id.
	 */
	override def validateDeclarations(exploitationIds: Seq[DeclarationIdCommentInput], declarationVolumes : Seq[DeclarationVolumes], idSurvey: Long, login: String): Int = {
		database.withTransaction {
			implicit c =>
				val params = surveyParamsDao.getSurveyParamsWC(idSurvey)

				exploitationIds.map(idAndComment => {
					val declaration = getDeclarationByIdExploitationAndSurvey(idAndComment.idExploitation, idSurvey).get

					val volumes = declarationVolumes.filter(dv => dv.idExploitation.contains(idAndComment.idExploitation))

					validateDeclarationWC(idAndComment.idExploitation, login, declaration, volumes, idAndComment.attributionComment, params)
				}).sum
		}
	}

	/**
	 * Validates one declaration on the caller's connection. Points, volumes, tanks, casings,
	 * equipments, pumps and counters are validated only when the step3 parameter allows it.
	 * Contributors are always validated, the declaration gets status 4 with the attribution
	 * comment, and a summary event is added. The returned count is the contributor result plus the
	 * status update plus the event insert.
	 */
	override def validateDeclarationWC(idExploitation: Long, login: String, declaration: DeclarationWithLinks, declarationVolumes : Seq[DeclarationVolumes], attributionComment : String, surveyParams : Seq[SurveyParam])(implicit c: Connection): Int = {

		// Set every sampling point of the exploitation to state 2
		SQL"update agri_exploitations_points_prelevements set codeetat = 2 where codeexploitation = $idExploitation"
			.executeUpdate()

		// An exploitation with no events gets number 1, and one whose highest event is 5 gets 6.
		val newIdEvent = SQL"select coalesce(max(numero),0) from evenements_agri_exploitations where codeexploitation = $idExploitation"
			.as(SqlParser.long("coalesce").single) + 1

		// The survey year appears only in the event description.
		val yearSurvey = SQL"select annee from agri_enquetes where id = ${declaration.idSurvey}"
			.as(SqlParser.scalar[Int].single)

		// Points in state 1 or 3 count as declared. The usage counts add the current and forecast
		// usages of all declared installations.
		val nbPointsDeclared = declaration.link_declarationInstallation.getOrElse(Seq()).count(inst => inst.stateCode.getOrElse(0) == 1 || inst.stateCode.getOrElse(0) == 3)
		val nbUsagesReal = declaration.link_declarationInstallation.getOrElse(Seq()).map(inst => inst.link_usagesCurrent.getOrElse(Seq()).length).sum
		val nbUsagesPrevi = declaration.link_declarationInstallation.getOrElse(Seq()).map(inst => inst.link_usages.getOrElse(Seq()).length).sum
		var volumeAsked = 0.0d
		var volumeAttributed = 0.0d
		// Installations, pumps and counters are only validated when step3 is absent or enabled
		val step3 = surveyParams.find(p => p.parameter == "step3")

		// A missing step3 parameter, or one with no value, counts as enabled. Only an explicit
		// value other than "1" skips this block.
		if(step3.isEmpty || (step3.isDefined && step3.get.value.getOrElse("1") == "1")) {
			declaration.link_declarationInstallation.getOrElse(Seq()).map(inst => {

				val installationAskedVolume = inst.link_usages.getOrElse(Seq())
					.foldLeft(0.0d) {(acc, usage) => acc + usage.requestedYearVolume.getOrElse(0.0)}

				// For example, usages of 300 and 200 give an asked volume of 500. With no volume
				// row for the installation the attributed volume is also 500, while a row with 400
				// gives 400. A volume row with no installation id makes `.get` throw.
				val installationAttributedVolume = declarationVolumes.find(dv => dv.idInstallation.get == inst.idInstallation) match {
					case Some(volume) => volume.attributedVolume.getOrElse(0.0)
					case _ => installationAskedVolume
				}

				volumeAsked += installationAskedVolume
				volumeAttributed += installationAttributedVolume

				// Set SamplingPoint as validated
				if (inst.stateCode.contains(1)) {
					SQL"update agri_exploitations_points_prelevements set codeetat = 1 where codeexploitation = $idExploitation and codeinstallation = ${inst.idInstallation}"
						.executeUpdate()
				} else {
					SQL"update agri_exploitations_points_prelevements set datefin = ${DateTime.now.toDate} where codeexploitation = $idExploitation and codeinstallation = ${inst.idInstallation} and datefin is null"
						.executeUpdate()
				}

				// Equipments with mode "d" are closed, and all other modes are treated as
				// additions.
				val (deletedEquipments, addedEquipments) = inst.link_equipments.getOrElse(Seq()).partition(e => e.mode.contains("d"))
				val usagesPrevi = surveyParams.find(p => p.parameter == "usagesPrevi")

				// As with step3, the usagesPrevi parameter is enabled when it is absent or has no
				// value.
				if(usagesPrevi.isEmpty || (usagesPrevi.isDefined && usagesPrevi.get.value.getOrElse("1") == "1")) {
					declarationVolumesDao.validateVolumes(inst, declarationVolumes.filter(dv => dv.idInstallation.get == inst.idInstallation))
				}

				sampleTankDao.validateSampleTank(inst) +
				sampleCasingDao.validateSampleCasings(inst) +
				validateDeletedEquipments(deletedEquipments) +
				validateAddedEquipments(addedEquipments)
			})
			// Pumps and counters are validated once per declaration, after all installations have
			// been handled.
			exploitationDao.validatePumps(declaration)
			exploitationDao.validateCounters(declaration)
		}

		// Runs regardless of step3.
		val validateUpdatedContributors = updatedContributorDao.validateUpdatedContributors(idExploitation, declaration, login)

		// Change the declaration status to validated
		validateUpdatedContributors +
		SQL"""update agri_declarations set codestatut = 4, commentaireAttribution=$attributionComment where enqueteid = ${declaration.idSurvey} and codeexploitation = ${declaration.idExploitation}""".executeUpdate() +
		{
			// The description records the survey year, the declared point count, the asked and
			// attributed volumes, and the usage counts gathered above.
			val description = s"Enquete $yearSurvey : $nbPointsDeclared point(s) déclaré(s), $volumeAsked m3 demandé(s), $volumeAttributed m3 attribué(s), $nbUsagesReal usage(s) réel(s), $nbUsagesPrevi usage(s) prévisionnel(s)"
			SQL"""INSERT INTO evenements_agri_exploitations(codeexploitation, numero, dateevenement, commentaires,
			  type, typeassocie, idassocie, datemaj, loginmaj)
			VALUES (
				$idExploitation,
				$newIdEvent,
				${DateTime.now.toDate},
				$description,
				${"v"},
				${"declaration"},
				${declaration.idDeclaration},
				${DateTime.now.toDate},
				$login
			)""".executeUpdate()
		}
	}

	/**
	 * Closes the situation of each deleted equipment by setting its end date to now. Counting
	 * equipments (those with a material attachment) use site type 8, keyed by material id and
	 * attachment id. Other equipments use site type 7, keyed by installation and material id. The
	 * result is the number of rows updated.
	 */
	private def validateDeletedEquipments(deletedEquipments: Seq[fr.belrabex.daeau.agri_mobile.links.declaration.installation.updatedMaterial.UpdatedMaterial])(implicit c: Connection): Int = {
		deletedEquipments.map(equipment => {
			// If it is a deletion of a counting equipment
			if (equipment.idMatAttachment.isDefined) {
				SQL"""update mat_divers_situations set datefinsituation = ${DateTime.now.toDate} where codesite=${equipment.idMat} and typesite=8 and id=${equipment.idMatAttachment}""".executeUpdate()
			}
			// If it is a deletion of an exploitation equipment
			else {
				SQL"""update mat_divers_situations set datefinsituation = ${DateTime.now.toDate} where codesite=${equipment.idInstallationAttachment} and typesite=7 and id=${equipment.idMat}""".executeUpdate()
			}
		}).sum
	}

	/**
	 * For each added equipment, open situations are those with no end date or an end date in the
	 * future. If any exist, they are updated with the site label, state 1, survey and assignment
	 * rate. Otherwise a new situation is inserted, using the same site type and key mapping as
	 * `validateDeletedEquipments`.
	 */
	private def validateAddedEquipments(addedEquipments: Seq[fr.belrabex.daeau.agri_mobile.links.declaration.installation.updatedMaterial.UpdatedMaterial])(implicit c: Connection): Int = {
		addedEquipments.map(equipment => {
			// If it is a counting equipment
			val isCountingEquipment = equipment.idMatAttachment.isDefined

			// The site label is the material code for a counting equipment and the installation
			// identifier otherwise. If that row is missing, the label is an empty string.
			val (siteName, idSituations) = if (isCountingEquipment) {
				val code = SQL"select code from mat_divers where id = ${equipment.idMat}"
					.as(SqlParser.scalar[String].singleOpt).getOrElse("")
				val situations = SQL"""select idsituation from mat_divers_situations where codesite=${equipment.idMat} and typesite=8 and id=${equipment.idMatAttachment} and (datefinsituation is null OR datefinsituation > ${DateTime.now.toDate})""".as(SqlParser.scalar[Int].*)
				(code, situations)
			}
			// If it is a exploitation equipment
			else {
				val code = SQL"select identifiant from aep_installations where codeinstallation = ${equipment.idInstallationAttachment}"
					.as(SqlParser.scalar[String].singleOpt).getOrElse("")
				val situations = SQL"""select idsituation from mat_divers_situations where codesite=${equipment.idInstallationAttachment} and typesite=7 and id=${equipment.idMat} and (datefinsituation is null OR datefinsituation > ${DateTime.now.toDate})""".as(SqlParser.scalar[Int].*)
				(code, situations)
			}

			if (idSituations.nonEmpty) {
				idSituations.map(idsituation => {
					SQL"""update mat_divers_situations set
						libellesite = ${siteName},
						codeetat = 1,
						codecampagne = ${equipment.idSurvey},
						repartition = ${equipment.assignmentRate}
      				where idsituation= ${idsituation}""".executeUpdate()
				}).sum
			} else {
				// The new id is the current maximum plus one, or 1 when the table is empty. It is
				// computed inside the current transaction just before the insert.
				val maxId = SQL"SELECT coalesce(max(idsituation)+1, 1) FROM mat_divers_situations".as(SqlParser.scalar[Int].single)
				val site = if (isCountingEquipment) {
					equipment.idMat
				} else {
					equipment.idInstallationAttachment
				}
				val typesite = if (isCountingEquipment) {
					8
				} else {
					7
				}
				val attachment = if (isCountingEquipment) {
					equipment.idMatAttachment
				} else {
					equipment.idMat
				}
				SQL"""insert into mat_divers_situations (idsituation, codesite, libellesite, codeetat, typesite, id, codecampagne, repartition, datesituation, datefinsituation)
						values (
							${maxId},
							$site,
							$siteName,
							1,
							$typesite,
							$attachment,
							${equipment.idSurvey},
							${equipment.assignmentRate},
							${equipment.startDate.map(_.toDate)},
							${equipment.endDate.map(_.toDate)}
						)""".executeUpdate()
			}
		}).sum
	}

	/**
	 * Replaces every declaration of the survey. All rows with that `enqueteid` are deleted first,
	 * then each given declaration is inserted again. The result counts deleted rows plus inserted
	 * rows, and an empty input simply clears the survey.
	 */
	override def updateDeclaration(idSurvey: Long, updateLogin: String, declarations: Seq[DeclarationWithStatsLinks])(implicit c: Connection): Int = {
		SQL"delete from AGRI_DECLARATIONS where enqueteid = $idSurvey"
			.executeUpdate() +
		declarations.map(declaration => {
			// An id of -1 marks a new declaration and gets max id + 1, or 1 in an empty table. The
			// maximum is read after the delete and after earlier inserts in this loop, so ids
			// taken by those rows are not reused.
			val idDeclaration = if (declaration.idDeclaration == -1) {
				SQL"select coalesce(max(id)+1, 1) as idDeclaration from AGRI_DECLARATIONS"
					.as(SqlParser.long("idDeclaration").single)
			} else declaration.idDeclaration

			// A login stored on the declaration wins over the caller's login. A missing update
			// date becomes now.
			val user = declaration.updateLogin match {
				case Some(login) => login
				case None => updateLogin
			}

			SQL"""insert into AGRI_DECLARATIONS (id, codeintervenant, codestatut, datemaj, loginmaj, commentaires, derniereetape, enqueteid, codeexploitation)
            values (
              $idDeclaration,
              ${declaration.idContributor},
              ${declaration.statusCode},
              ${declaration.updateDate.getOrElse(DateTime.now()).toDate},
              $user,
              ${declaration.comment},
              ${declaration.lastStep},
              $idSurvey,
              ${declaration.idExploitation})""".executeUpdate()
		}).sum
	}

	/**
	 * Copies the declarations of one survey into another for exploitations whose status is null or
	 * not '3'. Only the contributor and exploitation are carried over, with the new survey id, the
	 * current date and `user`. Status, comments and last step are left unset. The result is the
	 * number of inserted rows.
	 */
	override def duplicateDeclarations(idSurvey: Long, user: String, newIdSurvey: Long)(implicit c: Connection): Long = {
		val declarations = SQL"""select * from AGRI_DECLARATIONS decl
									inner join agri_exploitations expl on (decl.codeexploitation = expl.codeexploitation and (expl.statut is null or expl.statut <> '3'))
										where enqueteid = $idSurvey""".as(Declaration.parser.*)

		declarations.map(dec => {
			// The maximum is read again for each copy, so each insert sees the previous one and
			// ids increase one by one.
			val newIdDec = SQL"select coalesce(max(id)+1, 1) as maxId from AGRI_DECLARATIONS"
				.as(SqlParser.long("maxId").single)

			SQL"""insert into AGRI_DECLARATIONS (id, codeintervenant, datemaj, loginmaj, enqueteid, codeexploitation)
					values (
					  $newIdDec,
					  ${dec.idContributor},
					  ${DateTime.now.toDate},
					  $user,
					  $newIdSurvey,
					  ${dec.idExploitation}
					)""".executeUpdate()
		}).sum
	}
}
