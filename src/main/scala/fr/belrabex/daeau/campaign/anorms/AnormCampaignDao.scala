/*
 * Reads and writes campaigns with Anorm and works out how far each campaign has progressed, with
 * one counting path for each kind of station. Each read that depends on a user applies the same
 * visibility predicate: a user sees a campaign if they are an admin, made the last change to it,
 * or their intervenant code matches its contributor, contact or manager. Most public methods open
 * a connection from the injected Database and hand it to a WithConnection variant that takes an
 * implicit Connection, so calls can be grouped on one connection. Selections, stations and
 * parameters are delegated to the injected DAOs on that same connection. For installation
 * campaigns, paramsToString turns the query parameters into raw SQL fragments that are spliced
 * into the WHERE clause.
 */
package fr.belrabex.daeau.campaign.anorms

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.campaign.domain.output.{CampaignOutput, CampaignProgressionOutput}
import fr.belrabex.daeau.campaign.domain.{CampaignEDILABO, CampaignQueryParams}
import fr.belrabex.daeau.campaign.domain.input.CampaignInput
import fr.belrabex.daeau.campaign.itf._
import fr.belrabex.daeau.campaign.model.{Campaign, CampaignAction, CampaignInstallationWithStats}
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import fr.belrabex.utils.StringUtil._

/**
 * The constructor parameters are implicit, so the Database and the collaborator DAOs are also
 * implicit values inside the class body.
 */
class AnormCampaignDao @Inject()(implicit database: Database,
                                 campaignStationDao: CampaignStationDao,
                                 campaignParameterDao: CampaignParameterDao,
                                 campaignSelection: CampaignSelectionDao,
                                 logUtil: LogUtil) extends CampaignDao {

  /**
   * Looks up the mnemonic of the campaign's typecampagne code among the codes_sandre rows whose
   * field is 'EVENEMENTS'. The progression methods pass this mnemonic as the event type when
   * counting validated stations. singleOpt returns None when no row matches, and Anorm raises an
   * error if more than one row comes back.
   */
  override def getCampaignTypeWithConnection(id: Double)(implicit c: java.sql.Connection): Option[String] = {
    SQL"""
        select cs.mnemonique
        from codes_sandre cs, campagnes c
        where cs.code=c.typecampagne
          and cs.champ='EVENEMENTS'
          and c.codecampagne=$id
    """.as(scalar[String].singleOpt)
  }

  /**
   * Borrows a connection only for the duration of the lookup; the result is None when the campaign
   * is missing or the user cannot see it.
   */
  override def get(id: Double, user: String): Option[CampaignOutput] = {
    database.withConnection { implicit c =>
      getWithConnection(id, user)
    }
  }

  /**
   * The user row is picked by login and cross-joined with the campaign, then the visibility
   * predicate is applied. The intervenant code is cast to varchar before it is compared with
   * campagnes.codeintervenant, while the contact and manager columns are compared without a cast.
   * If a login matches exactly one user, at most one row comes back.
   */
  override def getWithConnection(id: Double, user: String)(implicit c: java.sql.Connection): Option[CampaignOutput] = {
    SQL"""
            select campagnes.*
            from campagnes, utilisateurs
            where codecampagne=$id
              and login=$user
              and (isadmin='1' or campagnes.loginmaj=$user or
                campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                campagnes.codecontact = utilisateurs.codeintervenant or
                campagnes.codegestionnaire = utilisateurs.codeintervenant)
        """.as(Campaign.parser.singleOpt) match {
      // Selections are loaded only when the campaign is visible, and on the same connection, so
      // both reads share one session.
      case Some(campaign) => Some(CampaignOutput.toOutput(campaign, campaignSelection.getWC(id)))
      case _ => None
    }
  }

  /**
   * Opens a connection for the call and returns every visible campaign of the station type; the
   * result is empty when none match.
   */
  override def getAll(stationType: Long, user: String): Seq[Campaign] = {
    database.withConnection{
      implicit c => getAllWithConnection(stationType, user)
    }
  }

  /**
   * Same visibility predicate as getWithConnection, filtered by typestation and parsed into a list
   * instead of at most one row.
   */
  override def getAllWithConnection(stationType: Long, user: String)(implicit c: java.sql.Connection): Seq[Campaign]= {
    SQL"""select campagnes.*
          from campagnes, utilisateurs
          where typestation=$stationType and
                login=$user and
                (isadmin='1' or campagnes.loginmaj=$user or
                campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                campagnes.codecontact = utilisateurs.codeintervenant or
                campagnes.codegestionnaire = utilisateurs.codeintervenant)
    """.as(Campaign.parser.*)
  }

  /**
   * Starts from the campaign-site links, so only campaigns attached to the given site and station
   * type come back. A campaign is kept when it has no end date or when its end date, stored as
   * 'DD/MM/YYYY' text, is strictly after today. now() is turned into a string and back, which
   * drops the time of day, so a campaign ending today is already left out.
   */
  override def getByStation(stationId: Double, stationType: Long, user: String): Seq[Campaign] = {
    database.withConnection{ implicit c =>
      SQL"""select campagnes.*
          from campagnes_sites
            left join
              campagnes on campagnes.codecampagne = campagnes_sites.codecampagne,
            utilisateurs
          where campagnes_sites.typestation = $stationType
            and login = $user
            and codesite = $stationId
            and (isadmin = '1'
            or campagnes.loginmaj = $user
            or campagnes.codeintervenant = utilisateurs.codeintervenant::varchar
            or campagnes.codecontact = utilisateurs.codeintervenant
            or campagnes.codegestionnaire = utilisateurs.codeintervenant)
            and (datefinapplication is null
              or to_date(datefinapplication, 'DD/MM/YYYY') > to_date(to_char(now(), 'DD/MM/YYYY'), 'DD/MM/YYYY'))
    """.as(Campaign.parser.*)
    }
  }

  /**
   * Returns only the ids of visible campaigns. Each *CampaignsProgression method loops over these
   * ids on one shared connection.
   */
  override def getCampaignsIdWithConnection(stationType: Long, user: String)(implicit c: java.sql.Connection): Seq[Double]= {
    SQL"""select codecampagne
          from campagnes, utilisateurs
          where typestation=$stationType and
                login=$user and
                (isadmin='1' or campagnes.loginmaj=$user or
                campagnes.codeintervenant = utilisateurs.codeintervenant::varchar or
                campagnes.codecontact = utilisateurs.codeintervenant or
                campagnes.codegestionnaire = utilisateurs.codeintervenant)""".as(scalar[Double].*)
  }

  /**
   * Reads only the request type and the parameter list code. Unlike the other reads, it applies no
   * user filter.
   */
  override def getCampaignEDILABO(id: Double): Option[CampaignEDILABO] = {
    database.withConnection{ implicit c =>
      SQL"""select codecampagne, typedemande, codelisteparametres
          from campagnes
          where codecampagne = $id
    """.as(CampaignEDILABO.parser.singleOpt)
    }
  }

  /**
   * Runs in a single transaction and returns the new id together with the campaign row count plus
   * the number of selection rows created.
   */
  override def insert(stationType: Long, campaign: CampaignInput, user: String): (Double, Int) = {
    database.withTransaction{ implicit c =>
      // Share row exclusive mode conflicts with itself and with ordinary writes, so two concurrent
      // inserts cannot read the same max id. The lock is held until the transaction commits or
      // rolls back.
      SQL"lock table campagnes in share row exclusive mode".execute()
      // The next id is the current max plus one: 1 on an empty table, 42 when the max is 41. The
      // coalesce expression's column comes back under the name coalesce, which is why the parser
      // reads that name.
      val id = SQL"select coalesce(max(codecampagne),0) from campagnes".as(SqlParser.double("coalesce").single) + 1
      val result =
        SQL"""
            INSERT INTO campagnes (
                codecampagne,
                typedemande,
                contextecodification,
                libelle,
                datedebutapplication,
                datefinapplication,
                referencemarche,
                commentaire,
                codeintervenant,
                nomcontact,
                codeprestataire,
                codepayeur,
                codepreleveur,
                codesupport,
                typecampagne,
                bancarisationautorise,
                codecontact,
                loginmaj,
                datemaj,
                statut,
                codegestionnaire,
                typestation
            ) VALUES (
                $id,
                ${campaign.requestType},
                ${campaign.codificationContext},
                ${campaign.name},
                ${campaign.beginningApplication},
                ${campaign.endingApplication},
                ${campaign.marketRef},
                ${campaign.comment},
                ${campaign.contributorCode},
                ${campaign.contactName},
                ${campaign.recipientCode},
                ${campaign.payerCode},
                ${campaign.samplerCode},
                ${campaign.supportCode},
                ${campaign.campaignType},
                ${campaign.authorizedBancarisation},
                ${campaign.contactCode},
                $user,
                ${DateTime.now().toDate},
                ${campaign.statut},
                ${campaign.administratorCode},
                $stationType
            )""".executeUpdate()
      // Selections are written inside the same transaction, so if creating them fails the campaign
      // insert is rolled back with them.
      val resultSelections = if (campaign.selections.isDefined) campaignSelection.createWC(id, campaign.selections.get) else 0
      (id, result + resultSelections)
    }
  }

  /**
   * Overwrites every column, including typestation, which here comes from the input rather than
   * from a separate parameter as in insert. Returns the number of updated rows (0 for an unknown
   * id) plus the number of selection rows created.
   */
  override def update(id: Double, campaign: CampaignInput, user: String): Int = {
    database.withConnection{ implicit c =>
      val res = SQL"""
            update campagnes set
              typedemande=${campaign.requestType},
              contextecodification=${campaign.codificationContext},
              libelle=${campaign.name},
              datedebutapplication=${campaign.beginningApplication},
              datefinapplication=${campaign.endingApplication},
              referencemarche=${campaign.marketRef},
              commentaire=${campaign.comment},
              codeintervenant=${campaign.contributorCode},
              nomcontact=${campaign.contactName},
              codeprestataire=${campaign.recipientCode},
              codepayeur=${campaign.payerCode},
              codepreleveur=${campaign.samplerCode},
              codesupport=${campaign.supportCode},
              typecampagne=${campaign.campaignType},
              bancarisationautorise=${campaign.authorizedBancarisation},
              codecontact=${campaign.contactCode},
              loginmaj=$user,
              datemaj=${DateTime.now().toDate},
              statut=${campaign.statut},
              codegestionnaire=${campaign.administratorCode},
              typestation=${campaign.stationType}
            where codecampagne=$id
        """.executeUpdate()
      // Selections are passed to createWC only when the input defines them; when it does not,
      // nothing is done to existing selections.
      val resSelections = if (campaign.selections.isDefined) campaignSelection.createWC(id, campaign.selections.get) else 0
      res + resSelections
    }
  }

  /**
   * Removes the campaign's stations, parameters and selections before the campaign row itself, all
   * on one connection. Returns the total number of rows deleted across the four tables.
   */
  override def delete(id: Double): Int = {
    database.withConnection{ implicit c =>
      val resStations = campaignStationDao.deleteWithConnection(id)
      val resParameters = campaignParameterDao.deleteWithConnection(id)
      val resSelections = campaignSelection.deleteWC(id)
      val res = SQL"delete from campagnes where codecampagne=$id".executeUpdate()
      res + resSelections + resParameters + resStations
    }
  }

  /**
   * One progression per visible campaign, all computed on a single connection; the result is empty
   * when the user sees no campaign of that station type.
   */
  override def piezometryCampaignsProgression(stationType: Long,
                                              user: String): Seq[CampaignProgressionOutput] = database.withConnection{ implicit c =>
    getCampaignsIdWithConnection(stationType, user).map(id => piezometryCampaignProgressionWithConnection(id))
  }

  override def piezometryCampaignProgression(id: Double): CampaignProgressionOutput = database.withConnection{ implicit c =>
    piezometryCampaignProgressionWithConnection(id)
  }

  /**
   * Counts the campaign's piezometers. When the campaign type maps to an event mnemonic, it counts
   * the piezometers validated for that event type and takes the earliest event date as the start.
   * The end date is the latest event date, but only once every station is validated: with 5
   * stations and 5 validated the end is set, with 4 it stays None. The station counts are repeated
   * in the last two fields, which hold analysis counts for quality campaigns.
   */
  override def piezometryCampaignProgressionWithConnection(id: Double)
                                                          (implicit c: Connection): CampaignProgressionOutput = {
    val nbStation = campaignStationDao.countPiezometerWithConnection(id)
    val campaignTypeWithConnection: Option[String] = getCampaignTypeWithConnection(id)
    campaignTypeWithConnection match {
      case Some(eventType) => {
        val nbStationValidated = campaignStationDao.countPiezometerValidatedWithConnection(id, eventType)

        val startDate = SQL"""
          select min(dateevenement)
          from evenements
          where codecampagne=$id""".as(scalar[DateTime].singleOpt)

        val endDate: Option[DateTime] =
          if (nbStation == nbStationValidated) {
            SQL"""
          select max(dateevenement)
          from evenements
          where codecampagne=$id""".as(scalar[DateTime].singleOpt)
          }
          else None

        CampaignProgressionOutput(id, nbStation, nbStationValidated, startDate, endDate, nbStation, nbStationValidated)
      }
      // With no event type, validation cannot be counted, so validated counts are 0 and both dates
      // are empty.
      case _ => CampaignProgressionOutput(id, nbStation, 0, None, None, nbStation, 0)
    }
  }

  /**
   * Same loop as the piezometry version, driven by pluviometer progression.
   */
  override def pluviometryCampaignsProgression(stationType: Long,
                                               user: String): Seq[CampaignProgressionOutput] = database.withConnection{
    implicit c =>
      getCampaignsIdWithConnection(stationType, user).map(id => pluviometryCampaignProgressionWithConnection(id))
  }

  override def pluviometryCampaignProgression(id: Double): CampaignProgressionOutput = database.withConnection{ implicit c =>
    pluviometryCampaignProgressionWithConnection(id)
  }

  /**
   * Same rules as the piezometry progression, using pluviometer counts and the evenements_pluvio
   * table.
   */
  override def pluviometryCampaignProgressionWithConnection(id: Double)
                                                           (implicit c: Connection): CampaignProgressionOutput = {
    val nbStation = campaignStationDao.countPluviometerWithConnection(id)
    val campaignTypeWithConnection: Option[String] = getCampaignTypeWithConnection(id)
    campaignTypeWithConnection match {
      case Some(eventType) => {
        val nbStationValidated = campaignStationDao.countPluviometerValidatedWithConnection(id, eventType)

        val startDate = SQL"""
          select min(dateevenement)
          from evenements_pluvio
          where codecampagne=$id""".as(scalar[DateTime].singleOpt)

        val endDate: Option[DateTime] =
          if (nbStation == nbStationValidated) {
            SQL"""
          select max(dateevenement)
          from evenements_pluvio
          where codecampagne=$id""".as(scalar[DateTime].singleOpt)
          }
          else None

        CampaignProgressionOutput(id, nbStation, nbStationValidated, startDate, endDate, nbStation, nbStationValidated)
      }
      case _ => CampaignProgressionOutput(id, nbStation, 0, None, None, nbStation, 0)
    }
  }

  /**
   * Runs one status query per id and drops campaigns whose statut is 1, 3 or 4. An id with no
   * campaign row also yields false and is dropped.
   */
  override def qualityCampaignsProgression(stationType: Long,
                                           user: String): Seq[CampaignProgressionOutput] = database.withConnection{
    implicit c =>
      getCampaignsIdWithConnection(stationType, user)
        .filter(id => SQL"select statut not in (1,3,4) as test from campagnes where codecampagne=$id".as(scalar[Boolean].singleOpt).getOrElse(false))
        .map(id => qualityCampaignProgressionWithConnection(id))
  }

  override def qualityCampaignProgression(id: Double): CampaignProgressionOutput = database.withConnection{ implicit c =>
    qualityCampaignProgressionWithConnection(id)
  }

  /**
   * Uses two pairs of counts: qualitometers with their validated count, and analyses with their
   * validated count, the latter two returned together. The start and end dates come only from
   * operations whose start falls inside the campaign's application window, bounds included. The
   * end date is set only when every analysis is validated, whatever the qualitometer counts are.
   */
  override def qualityCampaignProgressionWithConnection(id: Double)
                                                       (implicit  c: Connection): CampaignProgressionOutput = {
    val nbQualito = campaignStationDao.countQualitometerWithConnection(id)
    val nbAnalysis = campaignStationDao.countAnalysisWithConnection(id)
    val (nbQualitoValidated, nbAnalysisValidated) = campaignStationDao.countQualitometerValidatedWithConnection(id)

    val startDate = SQL"""
                select min(q.datedebut)
                from qualitometres_points_operations q
                where q.codecampagne = $id
                  and q.datedebut between
                    (select datedebutapplication::timestamp
                     from campagnes
                     where codecampagne = $id)
                    and
                    (select datefinapplication::timestamp
                     from campagnes
                     where codecampagne = $id)
            """.as(scalar[DateTime].singleOpt)

    val endDate: Option[DateTime] =
      if (nbAnalysis == nbAnalysisValidated) SQL"""
                select max(q.datedebut)
                from qualitometres_points_operations q
                where q.codecampagne = $id
                  and q.datedebut between
                    (select datedebutapplication::timestamp
                     from campagnes
                     where codecampagne = $id)
                    and
                    (select datefinapplication::timestamp
                     from campagnes
                     where codecampagne = $id)
            """.as(scalar[DateTime].singleOpt)
      else None

    new CampaignProgressionOutput(id, nbQualito, nbQualitoValidated, startDate, endDate, nbAnalysis, nbAnalysisValidated)
  }

  /**
   * Same loop as the piezometry version, driven by hydrometer progression.
   */
  override def hydrometryCampaignsProgression(stationType: Long,
                                              user: String): Seq[CampaignProgressionOutput] = database.withConnection{
    implicit c =>
      getCampaignsIdWithConnection(stationType, user).map(id => hydrometryCampaignProgressionWithConnection(id))
  }

  override def hydrometryCampaignProgression(id: Double): CampaignProgressionOutput = database.withConnection{ implicit c =>
    hydrometryCampaignProgressionWithConnection(id)
  }

  /**
   * Same rules as the piezometry progression, using hydrometer counts and the evenements_hydro
   * table.
   */
  override def hydrometryCampaignProgressionWithConnection(id: Double)
                                                          (implicit c: Connection): CampaignProgressionOutput = {
    val nbStation = campaignStationDao.countHydrometerWithConnection(id)
    val campaignTypeWithConnection: Option[String] = getCampaignTypeWithConnection(id)
    campaignTypeWithConnection match {
      case Some(eventType) => {
        val nbStationValidated = campaignStationDao.countHydrometerValidatedWithConnection(id, eventType)

        val startDate = SQL"""
          select min(dateevenement)
          from evenements_hydro
          where codecampagne=$id""".as(scalar[DateTime].singleOpt)

        val endDate: Option[DateTime] =
          if (nbStation == nbStationValidated) {
            SQL"""
          select max(dateevenement)
          from evenements_hydro
          where codecampagne=$id""".as(scalar[DateTime].singleOpt)
          }
          else None

        CampaignProgressionOutput(id, nbStation, nbStationValidated, startDate, endDate, nbStation, nbStationValidated)
      }
      case _ => CampaignProgressionOutput(id, nbStation, 0, None, None, nbStation, 0)
    }
  }

  /**
   * Same loop as the piezometry version, driven by installation progression.
   */
  override def installationCampaignsProgression(stationType: Long,
                                                user: String): Seq[CampaignProgressionOutput] = database.withConnection{
    implicit c =>
      getCampaignsIdWithConnection(stationType, user).map(id => installationCampaignProgressionWithConnection(id))
  }

  override def installationCampaignProgression(id: Double): CampaignProgressionOutput = database.withConnection{ implicit c =>
    installationCampaignProgressionWithConnection(id)
  }

  /**
   * Same rules as the piezometry progression, using installation counts and the
   * evenements_installations table.
   */
  override def installationCampaignProgressionWithConnection(id: Double)
                                                            (implicit c: Connection): CampaignProgressionOutput = {
    val nbStation = campaignStationDao.countInstallationWithConnection(id)
    val campaignTypeWithConnection: Option[String] = getCampaignTypeWithConnection(id)
    campaignTypeWithConnection match {
      case Some(eventType) => {
        val nbStationValidated = campaignStationDao.countInstallationValidatedWithConnection(id, eventType)

        val startDate = SQL"""
                        select min(dateevenement)
                        from evenements_installations
                        where codecampagne = $id
                    """.as(scalar[DateTime].singleOpt)

        val endDate: Option[DateTime] =
          if (nbStation == nbStationValidated) {
            SQL"""
                        select max(dateevenement)
                        from evenements_installations
                        where codecampagne = $id
                    """.as(scalar[DateTime].singleOpt)
          }
          else None

        CampaignProgressionOutput(id, nbStation, nbStationValidated, startDate, endDate, nbStation, nbStationValidated)
      }
      case _ => CampaignProgressionOutput(id, nbStation, 0, None, None, nbStation, 0)
    }
  }

  /**
   * Lists visible campaigns of station type 7 with per-campaign stats. Left joins keep campaigns
   * that have no sites or visits, which then report 0 stations. nbstations counts the joined visit
   * rows, and nbStationValidated counts those with statutvisite above 1. The SUM of a CASE with no
   * ELSE is null when nothing matches, so coalesce turns it into 0.
   */
  override def getInstallationCampaigns(queryParams: Option[CampaignQueryParams] = None, user: String): Seq[CampaignInstallationWithStats] = {
    database.withTransaction { implicit c =>
      // The action-status fragment is discarded here, so actionsStatus has no effect on this
      // listing. The other two fragments are inserted with #$ as raw SQL rather than as bound
      // values.
      val (searchParams, campagneFilters, _) = paramsToString(queryParams)

      SQL"""select distinct
                    camp.codecampagne::bigint,
                    camp.libelle,
                    camp.datedebutapplication,
                    camp.datefinapplication,
                    camp.codecontact,
                    camp.datemaj,
                    camp.typecampagne,
                    COUNT(instv.codeinstallation) nbstations,
                    coalesce(SUM(CASE WHEN instv.statutvisite > 1 THEN 1 END), 0) nbStationValidated,
                    camp.statut
                from campagnes camp
                       left join campagnes_sites site on (camp.codecampagne=site.codecampagne and site.typestation = 7)
                       left join aep_installations inst on (inst.codeinstallation = site.codesite)
                       left join inst_visites instv on (instv.codeinstallation = site.codesite and instv.codecampagne = camp.codecampagne)
                       left join inst_visites_actions instva on (instv.codeinstallation=instva.codeinstallation and instv.codevisite=instva.codevisite and instva.codecampagne = camp.codecampagne)
                       left join contacts ctc on (ctc.codecontact = camp.codecontact),
                       utilisateurs
                where camp.typestation=7 and
                    login=$user and
                    (isadmin='1' or camp.loginmaj=$user or
                    camp.codeintervenant = utilisateurs.codeintervenant::varchar or
                    camp.codecontact = utilisateurs.codeintervenant or
                    camp.codegestionnaire = utilisateurs.codeintervenant)
                    #$searchParams
                    #$campagneFilters
                group by camp.codecampagne, camp.libelle, camp.datedebutapplication, camp.datefinapplication, camp.codecontact, camp.datemaj, camp.typecampagne, camp.statut
            """.as(CampaignInstallationWithStats.parser.*)
    }
  }

  /**
   * Returns (search, filters, action status) as SQL fragments that each begin with "and", ready to
   * append to a WHERE clause; without parameters all three are empty. A search term is matched
   * with LIKE '%term%' against the campaign name, the contact name, the installation name and the
   * installation identifier, each side wrapped by normalize. Date bounds are compared as
   * 'DD/MM/YYYY' dates. Numeric filters are concatenated as they are, and text values pass through
   * escapeQuotes.
   */
  private def paramsToString(queryParams: Option[CampaignQueryParams]): (String, String, String) = {
    if(queryParams.isDefined) {
      // quotes are doubled so that the values stay inside their SQL literals
      def escapeQuotes(value: String): String = Option(value).map(_.replace("'", "''")).orNull

      val searchCampaignName = if (queryParams.get.search.isDefined) normalize("camp.libelle") + " LIKE " + normalize("'%" + escapeQuotes(queryParams.get.search.get) + "%'") else ""
      val searchRef = if (queryParams.get.search.isDefined) normalize("ctc.nom") + " LIKE " + normalize("'%" + escapeQuotes(queryParams.get.search.get) + "%'") else ""
      val searchCasingName = if (queryParams.get.search.isDefined) normalize("inst.nom") + " LIKE " + normalize("'%" + escapeQuotes(queryParams.get.search.get) + "%'") else ""
      val searchCasingId = if (queryParams.get.search.isDefined) normalize("inst.identifiant") + " LIKE " + normalize("'%" + escapeQuotes(queryParams.get.search.get) + "%'") else ""
      val startDate = if (queryParams.get.startDate.isDefined) "to_date(camp.datedebutapplication, 'DD/MM/YYYY') >= to_date('" + escapeQuotes(queryParams.get.startDate.get) + "', 'DD/MM/YYYY')" else ""
      val endDate = if (queryParams.get.endDate.isDefined) "to_date(camp.datefinapplication, 'DD/MM/YYYY') <= to_date('" + escapeQuotes(queryParams.get.endDate.get) + "', 'DD/MM/YYYY')" else ""
      val campaignType = if (queryParams.get.campaignType.isDefined) "camp.typecampagne = " + queryParams.get.campaignType.get else ""
      val campaignStatus = if (queryParams.get.campaignStatus.isDefined) "camp.statut = " + queryParams.get.campaignStatus.get else ""
      val installationType = if (queryParams.get.installationType.isDefined) "inst.typeinstallation = " + queryParams.get.installationType.get else ""
      val city = if (queryParams.get.city.isDefined) "inst.codecommune LIKE '%" + escapeQuotes(queryParams.get.city.get) + "%'" else ""
      val category = if (queryParams.get.category.isDefined) "instva.categorie = " + queryParams.get.category.get else ""
      val deadline = if (queryParams.get.deadline.isDefined) "instva.echeance = " + queryParams.get.deadline.get else ""
      val interventionType = if (queryParams.get.interventionType.isDefined) "instva.typeintervention = " + queryParams.get.interventionType.get else ""
      val responsible = if (queryParams.get.responsible.isDefined) "instva.responsabilite = " + queryParams.get.responsible.get else ""
      val installations = if (queryParams.get.installation.isDefined) "site.codesite = " + queryParams.get.installation.get else ""

      // A missing actionsStatus counts as 0, which keeps only uncorrected actions: the correction
      // comment is null or blank after trim (the equality is then true or null, so "is not false"
      // holds) and there is no correction date. 1 keeps actions with a comment or a date, and any
      // other value adds no filter. When queryParams itself is None, no action filter is applied
      // at all.
      val actionsStatus = queryParams.get.actionsStatus.getOrElse(0)
      val actionsHisto =
        if(actionsStatus == 0) "and (trim(instva.commentairecorrection) = '') is not false and instva.datecorrection is null"
        else if(actionsStatus == 1) "and (instva.commentairecorrection is not null or instva.datecorrection is not null)"
        else ""

      // The four search conditions are ORed inside one parenthesised group, so a row matches if
      // any of the four columns contains the term.
      val searchParams = if (queryParams.get.search.isDefined) "and (" + searchCampaignName + " or " + searchRef + " or " + searchCasingName + " or " + searchCasingId + ")" else ""
      val campagneFilter =
        // Prefixes each non-empty filter with " and " and joins them in order; for example, a
        // status of 2 alone gives " and camp.statut = 2".
        if (Seq(startDate, endDate, campaignType, campaignStatus, installationType, city, category, deadline, interventionType, installations, responsible).forall(_.isEmpty)) ""
        else Seq(startDate, endDate, campaignType, campaignStatus, installationType, city, category, deadline, interventionType, responsible, installations).foldLeft("") {
          case (acc, value) => if (value.nonEmpty) acc + " and " + value else acc
        }

      (searchParams, campagneFilter, actionsHisto)
    }
    else {
      ("", "", "")
    }
  }

  /**
   * Inner joins return one row per visit action on a station-7 installation, so installations
   * without actions do not appear. Municipality and contact joins are optional. The action-status,
   * search and filter fragments are appended in that order after the visibility predicate.
   */
  override def getCampaignsActions(queryParams: Option[CampaignQueryParams] = None, user: String):Seq[CampaignAction] = {
    database.withConnection{ implicit c =>
      val (searchParams, campagneFilters, actionsHisto) = paramsToString(queryParams)
      SQL"""select instva.codeinstallation, instva.codecampagne, responsabilite, instva.commentaires,
                        echeance, instva.localisation, categorie, risque, typeintervention, typeequipement,
                        inst.identifiant, inst.nom, typeinstallation, inst.codecommune, com.nom commune, camp.libelle, camp.datedebutapplication
                    from campagnes camp
                           inner join campagnes_sites site on (camp.codecampagne=site.codecampagne and site.typestation = 7)
                           inner join aep_installations inst on (inst.codeinstallation = site.codesite and site.typestation = 7)
                           inner join inst_visites instv on (instv.codeinstallation = site.codesite and instv.codecampagne = camp.codecampagne)
                           inner join inst_visites_actions instva on (instv.codeinstallation=instva.codeinstallation and instv.codevisite=instva.codevisite and instva.codecampagne = camp.codecampagne)
                           left join contacts ctc on (ctc.codecontact = camp.codecontact)
                           left join communes com on (inst.codecommune = com.codecommune),
						   utilisateurs
                    where camp.typestation=7 and
                        login=$user and
                        (isadmin='1' or camp.loginmaj=$user or
                        camp.codeintervenant = utilisateurs.codeintervenant::varchar or
                        camp.codecontact = utilisateurs.codeintervenant or
                        camp.codegestionnaire = utilisateurs.codeintervenant)
                      #$actionsHisto
                      #$searchParams
                      #$campagneFilters""".as(CampaignAction.parser.*)
    }
  }
}
