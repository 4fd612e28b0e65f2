/*
 * Reads and writes pluviometer rows in the pluviometres table with Anorm, and delegates each kind
 * of linked data (work, contributors, networks, measure methods, geo data, contacts, locations) to
 * the injected station-link DAOs. Most public methods open a connection or transaction from the
 * Play Database and call a matching WC variant that takes an implicit Connection, so callers can
 * chain several WC calls inside one transaction. Writes update the main row first, then pass the
 * links to updateLinksWC, and return the sum of affected row counts. Creation takes the next id as
 * the current maximum plus one.
 */
package fr.belrabex.daeau.pluviometry.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.{NamedParameter, SQL, SqlStringInterpolation, sqlToSimple}
import anorm.SqlParser._
import fr.belrabex.daeau.pluviometry.itf.PluviometerDao
import fr.belrabex.daeau.pluviometry.model.{Pluviometer, PluviometerDataType, PluviometerGeo}
import fr.belrabex.daeau.station.links.network.StationNetworkDao
import fr.belrabex.daeau.pluviometry.domain.{PluviometerLinks, PluviometerWithLinks}
import fr.belrabex.daeau.pluviometry.domain.output.PluviometerWithCampaignsAndEventsOutput
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.links.contacts.StationContactsDao
import fr.belrabex.daeau.station.links.contributor.StationContributorDao
import fr.belrabex.daeau.station.links.geo.StationGeoDataDao
import fr.belrabex.daeau.station.links.locations.StationLocationDao
import fr.belrabex.daeau.station.links.measureMethod.StationMeasureMethodDao
import fr.belrabex.daeau.station.links.work.StationWorkDao
import fr.belrabex.daeau.station.model.StationCode
import fr.belrabex.utils.{AnormStationUtilDao, StationTypeUtil, StringUtil}
import play.api.db.Database

/**
 * All collaborators are injected implicitly, and every link DAO call below passes
 * StationTypeUtil.PLUVIOMETRY so the shared link tables are scoped to pluviometers.
 */
class AnormPluviometerDao @Inject()(implicit database : Database, stationWorkDao : StationWorkDao, stationContributorDao : StationContributorDao,
                                    stationNetworkDao: StationNetworkDao, stationMeasureMethodDao: StationMeasureMethodDao, stationGeoDataDao: StationGeoDataDao,
                                    stationContactsDao: StationContactsDao, stationLocationDao: StationLocationDao) extends PluviometerDao {

  /**
   * Chooses one of four queries: with or without query params, and with or without an id filter;
   * all of them order by codepluviometre.
   */
  override def getAll(queryParams: Option[GetAllQueryParams] = None, pluviometerIds: Option[Seq[Int]] = None): Seq[Pluviometer] = database.withConnection { implicit c =>
    queryParams match {
      case Some(params) =>
        // The columns are listed with the p prefix because the search branch joins communes, and
        // select * would then also return commune columns.
        val allCol = "p.codepluviometre, p.nom, p.datecreation, p.datefermeture, p.x, p.y, p.typeprojection, p.altitude, p.expressionmesure, " +
          "p.commentaires, p.codecommune, p.codecontact, p.identifiant, p.adresse, p.codepays, p.codequalitointer, p.jobexecutionid, p.loginmaj, " +
          "p.datemaj, p.codecommunedeclaration"
        // Only a present search adds the communes join and a WHERE that matches any of commune
        // name, station name, identifiant or the numeric id as text; otherwise the string is empty
        // and no join is made.
        val requestSearch = params.search.map { _ =>
          // the search pattern is bound as the {search} parameter
          val searchCommune = StringUtil.normalize("c.nom") + " LIKE " + StringUtil.normalize("{search}")
          val searchNom = StringUtil.normalize("p.nom") + " LIKE " + StringUtil.normalize("{search}")
          val searchCodeBSS = "LOWER(p.identifiant) LIKE LOWER({search})"
          val searchId = "CAST(p.codepluviometre AS VARCHAR) LIKE {search}"
          s"LEFT JOIN communes c ON p.codecommune = c.codecommune WHERE $searchCommune OR $searchNom OR $searchCodeBSS OR $searchId"
        }.getOrElse("")
        // The term is wrapped for substring matching, e.g. "ab" becomes "%ab%"; with no search the
        // Seq is empty and .on binds nothing.
        val searchParams: Seq[NamedParameter] = params.search.map[NamedParameter](search => "search" -> s"%${search}%").toSeq
        // The limit value is written into the SQL text, so an absent limit returns every matching
        // row.
        val requestLimit = params.limit.map{ limit => s"LIMIT $limit"}.getOrElse(s"")
        if (pluviometerIds.isEmpty) {
          SQL(s"select $allCol from pluviometres p $requestSearch ORDER BY p.codepluviometre $requestLimit").on(searchParams: _*).as(Pluviometer.parser.*)
        } else {
          val pluviIds = pluviometerIds.get
          val idsParam: NamedParameter = "pluviIds" -> pluviIds
          // Ids are filtered in a subquery aliased p, so the search clauses and the communes join
          // still refer to p unchanged; the ids parameter is bound ahead of the search parameter.
          SQL(s"select $allCol from (select * from pluviometres where codepluviometre in ({pluviIds})) p $requestSearch ORDER BY p.codepluviometre $requestLimit").on((idsParam +: searchParams): _*).as(Pluviometer.parser.*)
        }
      case None =>
        if (pluviometerIds.isEmpty) {
          SQL"select * from pluviometres ORDER BY codepluviometre".as(Pluviometer.parser.*)
        } else {
          // Anorm expands the bound Seq into one placeholder per element of the IN list.
          SQL"select * from pluviometres where codepluviometre in (${pluviometerIds.get}) ORDER BY codepluviometre".as(Pluviometer.parser.*)
        }
    }
  }


  override def getAll(pluviometerIds: Seq[Int]): Seq[Pluviometer] = database.withConnection { implicit c =>
    // Unlike getAll with an id option, this result is not ordered.
    SQL"select * from pluviometres where codepluviometre in ($pluviometerIds) ".as(Pluviometer.parser.*)
  }

  override def getIds(): Seq[Int] = database.withConnection { implicit c =>
    SQL"SELECT codepluviometre FROM pluviometres".as(scalar[Int].*)
  }

  override def getCodes(ids: Option[Seq[Int]]): Seq[StationCode] = database.withConnection{ implicit c =>
    // A None or empty id list gives no WHERE clause, so every pluviometer's codes are returned;
    // the list is written into the query as text through #$ rather than bound.
    val idReq = ids.filter(_.nonEmpty).map(seq => s"WHERE codepluviometre IN (${StringUtil.inList(seq)})").getOrElse("")
    SQL"SELECT codepluviometre, identifiant, nom from pluviometres #$idReq".as(StationCode.parser.*)
  }

  def getAllWithGeoOutput() : Seq[PluviometerGeo] = database.withConnection { implicit c =>
    SQL"select codepluviometre, x, y, typeprojection from pluviometres".as(PluviometerGeo.parser.*)
  }

  /**
   * Left joins keep pluviometers with no current campaign or event, with null in those columns; a
   * station matching several current campaigns or events appears once per combination. Campaign
   * dates are DD/MM/YYYY text parsed with to_date, and a null end date counts as still running;
   * events of type 'C' fill commentaires_encours and type 'S' fill surveillance_encours.
   */
  override def getAllPluviometerWithCampaignsAndEvents() : Seq[PluviometerWithCampaignsAndEventsOutput] = database.withConnection { implicit c =>
    SQL"""select p.*,
       campagne.codecampagne as campagne_encours,
       commentaires.numero as commentaires_encours,
       surveillances.numero as surveillance_encours
from pluviometres p left join
     (select cs.* from campagnes_sites cs join campagnes c on(c.codecampagne = cs.codecampagne)
      where (to_date(c.datedebutapplication, 'DD/MM/YYYY') <= current_date
          and (to_date(c.datefinapplication, 'DD/MM/YYYY') >= current_date or c.datefinapplication is null)
                )
     ) campagne
     on(campagne.codesite = p.codepluviometre)
                    left join (select * from evenements_pluvio e
                               where (e.dateevenement <= current_date and (e.datefin >= current_date or e.datefin is null))
                                 and e.type = 'C') commentaires
                              on(p.codepluviometre = commentaires.codepluviometre)
                    left join (select * from evenements_pluvio e
                               where (e.dateevenement <= current_date and (e.datefin >= current_date or e.datefin is null))
                                 and e.type = 'S') surveillances
                              on(p.codepluviometre = surveillances.codepluviometre);""".as(PluviometerWithCampaignsAndEventsOutput.parser.*)
  }

  override def get(id: Int): Option[Pluviometer] = database.withConnection { implicit c =>
    getWC(id)
  }

  override def getWC(id: Int)(implicit c: Connection): Option[Pluviometer] = {
    // singleOpt gives None when the id is absent.
    SQL"select * from pluviometres where codepluviometre=$id".as(Pluviometer.parser.singleOpt)
  }

  override def get(code: String): Option[Pluviometer] = database.withConnection { implicit c =>
    getWC(code)
  }

  override def getWC(code: String)(implicit c: Connection): Option[Pluviometer] = {
    // LIMIT 1 keeps singleOpt from failing when several rows share the same identifiant; which row
    // wins is unspecified.
    SQL"select * from pluviometres where identifiant=$code LIMIT 1".as(Pluviometer.parser.singleOpt)
  }

  /**
   * A transaction is used so the main row and all seven link reads share one connection.
   */
  override def getWithLinks(id: Int): Option[PluviometerWithLinks] = database.withTransaction { implicit c =>
    getWithLinksWC(id)
  }

  override def getWithLinksWC(id: Int)(implicit c: Connection): Option[PluviometerWithLinks] = {
    getWC(id).map(pluvio => getPluvioWithLinks(pluvio))
  }

  override def getWithLinks(code: String): Option[PluviometerWithLinks] = database.withTransaction { implicit c =>
    getWithLinksWC(code)
  }

  override def getWithLinksWC(code: String)(implicit c: Connection): Option[PluviometerWithLinks] = {
    getWC(code).map(pluvio => getPluvioWithLinks(pluvio))
  }

  /**
   * Every link list is wrapped in Some so updateLinksWC would write all of them back; the single
   * optional work link is turned into a Seq of zero or one element, and updateLinksWC takes
   * headOption to undo that.
   */
  private def getPluvioWithLinks(pluvio: Pluviometer)(implicit c: Connection): PluviometerWithLinks = {
    new PluviometerWithLinks(pluvio,
      PluviometerLinks(pluvio.id,
        Some(stationWorkDao.getWorkLinkWC(StationTypeUtil.PLUVIOMETRY, pluvio.id).toSeq),
        Some(stationContributorDao.getContributorLinksWC(StationTypeUtil.PLUVIOMETRY, pluvio.id)),
        Some(stationNetworkDao.getNetworksWC(StationTypeUtil.PLUVIOMETRY, pluvio.id)),
        Some(stationMeasureMethodDao.getMeasureMethodsWC(StationTypeUtil.PLUVIOMETRY, pluvio.id)),
        Some(stationGeoDataDao.getGeoDataWC(StationTypeUtil.PLUVIOMETRY, pluvio.id)),
        Some(stationContactsDao.getStationContactsWC(StationTypeUtil.PLUVIOMETRY, pluvio.id)),
        Some(stationLocationDao.getLocationsWC(StationTypeUtil.PLUVIOMETRY, pluvio.id))
      )
    )
  }

  override def update(pluviometer: PluviometerWithLinks): Int = database.withTransaction { implicit c =>
    updateWC(pluviometer)
  }

  /**
   * Returns the main row count plus the link rows written, e.g. 1 updated row and 3 link rows
   * gives 4; optional dates are converted with toDate before binding.
   */
  override def updateWC(pluviometer: PluviometerWithLinks)(implicit c: Connection): Int = {
    SQL"""UPDATE pluviometres SET
        nom=${pluviometer.name},
        datecreation=${pluviometer.creationDate.map(date => date.toDate)},
        datefermeture=${pluviometer.closeDate.map(date => date.toDate)},
        x=${pluviometer.x},
        y=${pluviometer.y},
        typeprojection=${pluviometer.projectionType},
        altitude=${pluviometer.altitude},
        expressionmesure=${pluviometer.measureExpression},
        commentaires=${pluviometer.comment},
        codecommune=${pluviometer.townCode},
        codecontact=${pluviometer.contactCode},
        identifiant=${pluviometer.code},
        adresse=${pluviometer.address},
        codepays=${pluviometer.countryCode},
        codequalitointer=${pluviometer.contributorCode},
        jobexecutionid=${pluviometer.jobId},
        loginmaj=${pluviometer.updateLogin},
        datemaj=${pluviometer.updateDate.map(date => date.toDate)},
        codecommunedeclaration=${pluviometer.cityCodeDeclaration} WHERE codepluviometre=${pluviometer.id} """.executeUpdate() +
      updateLinksWC(pluviometer.getLinks)
  }

  override def create(pluviometerInput: PluviometerWithLinks): (Int, Double) = database.withTransaction { implicit c =>
    createWC(pluviometerInput)
  }

  override def createWC(pluviometerInput: PluviometerWithLinks)(implicit c: Connection): (Int, Double) = {
    // coalesce yields 1 when the table is empty, since max is then null; otherwise, e.g. with a
    // maximum of 41, the new id is 42. The value is read as Double and returned as such in the
    // tuple.
    val id = SQL("SELECT coalesce(max(codepluviometre)+1, 1) FROM pluviometres").as(scalar[Double].single)

    // The insert count is added to the link count; the links get the new id through a copy with id
    // set to id.toInt, because the input may carry no id.
    val result  = SQL"""INSERT INTO pluviometres (
        codepluviometre,
        nom,
        datecreation,
        datefermeture,
        x,
        y,
        typeprojection,
        altitude,
        expressionmesure,
        commentaires,
        codecommune,
        codecontact,
        identifiant,
        adresse,
        codepays,
        codequalitointer,
        jobexecutionid,
        loginmaj,
        datemaj,
        codecommunedeclaration) VALUES (
        ${id},
        ${pluviometerInput.name},
        ${pluviometerInput.creationDate.map(date => date.toDate)},
        ${pluviometerInput.closeDate.map(date => date.toDate)},
        ${pluviometerInput.x},
        ${pluviometerInput.y},
        ${pluviometerInput.projectionType},
        ${pluviometerInput.altitude},
        ${pluviometerInput.measureExpression},
        ${pluviometerInput.comment},
        ${pluviometerInput.townCode},
        ${pluviometerInput.contactCode},
        ${pluviometerInput.code},
        ${pluviometerInput.address},
        ${pluviometerInput.countryCode},
        ${pluviometerInput.contributorCode},
        ${pluviometerInput.jobId},
        ${pluviometerInput.updateLogin},
        ${pluviometerInput.updateDate.map(date => date.toDate)},
        ${pluviometerInput.cityCodeDeclaration}) """.executeUpdate() +
      updateLinksWC(pluviometerInput.copy(id = Some(id.toInt)).getLinks)

    (result, id)
  }

  /**
   * Runs all link writes in one transaction, so any failing setter undoes the others.
   */
  override def updateLinks(pluvio: PluviometerLinks): Int = database.withTransaction { implicit c =>
    updateLinksWC(pluvio)
  }

  /**
   * A None link field is skipped and leaves that link table untouched, while Some of an empty Seq
   * is still passed to its setter; flatten drops the skipped entries and the remaining counts are
   * summed.
   */
  override def updateLinksWC(pluvio: PluviometerLinks)(implicit c: Connection): Int = {
    Seq(
      pluvio.link_work.map(links => stationWorkDao.setWorkLinkWC(StationTypeUtil.PLUVIOMETRY, pluvio.idStation, links.headOption)),
      pluvio.link_contributors.map(links => stationContributorDao.setContributorLinksWC(StationTypeUtil.PLUVIOMETRY, pluvio.idStation, links)),
      pluvio.link_networks.map(links => stationNetworkDao.setNetworksWC(StationTypeUtil.PLUVIOMETRY, pluvio.idStation, links)),
      pluvio.link_measureMethod.map(links => stationMeasureMethodDao.setMeasureMethodsWC(StationTypeUtil.PLUVIOMETRY, pluvio.idStation, links)),
      pluvio.link_geo.map(links => stationGeoDataDao.setGeoDataWC(StationTypeUtil.PLUVIOMETRY, pluvio.idStation, links)),
      pluvio.link_contacts.map(links => stationContactsDao.setStationContactsWC(StationTypeUtil.PLUVIOMETRY, pluvio.idStation, links)),
      pluvio.link_locations.map(links => stationLocationDao.setLocationsWC(StationTypeUtil.PLUVIOMETRY, pluvio.idStation, links))
    ).flatten.sum
  }

  override def delete(id:Int): Int = database.withConnection { implicit c =>
    // Drops the per-station table named from the id, with '-' replaced by '_' so an id of -5 gives
    // pluvio__5, before deleting the row; only the row delete count is returned.
    SQL"""DROP TABLE IF EXISTS pluvio_#${id.toString().replace('-', '_')}""".executeUpdate()
    SQL"DELETE from pluviometres WHERE codepluviometre=$id".executeUpdate()
  }

  /**
   * The contact change and the update date and login stamp run in the same transaction; only the
   * update count is returned.
   */
  override def updateContact(user: String, id: Double, contactCode: Option[Double]): Int = database.withTransaction { implicit c =>
    val resultUpdate = SQL"""UPDATE pluviometres
                    set codecontact = $contactCode
                    where codepluviometre = $id
            """.executeUpdate()

    AnormStationUtilDao.setPluviometerUpdateDate(id, user)

    resultUpdate
  }

  /**
   * Only data type settings whose projet is 'SIP' are returned.
   */
  override def getPluviometryDataTypes(): Seq[PluviometerDataType] = database.withConnection { implicit c =>
    SQL"""
         select id, libelle, afficherdata, warningdelai, alertesdelai, unite, ordreaffichage from parametrage_data where projet='SIP'
      """.as(PluviometerDataType.parser.*)
  }

  /**
   * The PostgreSQL ~ operator treats each identifiant as a regular expression tested against the
   * file name; blank identifiants are excluded because an empty pattern would match every name.
   * singleOpt throws if more than one station matches.
   */
  override def getPluviometerIdByFileName(fileName: String): Option[Int] = database.withConnection { implicit c =>
    SQL"""
      select codepluviometre
      from pluviometres
      where ${fileName} ~ identifiant
        and identifiant != ''
       """.as(scalar[Int].singleOpt)
  }

  /**
   * Reads the internal reference from the pluviometer-contributor link for the contributor whose
   * name equals a fixed value, compared in lower case; None when there is no such link.
   */
  override def getInternalReference(id: Int): Option[String] = database.withConnection { implicit c =>
    SQL"""
      select referenceinterne
      from lien_pluvio_intervenants
        left join intervenants on intervenants.codeintervenant = lien_pluvio_intervenants.codeintervenant
      where lower(intervenants.nom) = 'facebook' and codepluviometre=${id}
       """.as(scalar[String].singleOpt)
  }
}
