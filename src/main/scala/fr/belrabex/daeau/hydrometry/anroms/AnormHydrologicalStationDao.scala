/*
 * Reads and writes hydrometric stations and their observations in a relational database through
 * Anorm, with each public method borrowing a connection or transaction from the injected Play
 * Database. Station reads parse rows of stations_hydro with HydroStation.parser, and getWithLinks
 * then calls the injected link DAOs on that same connection to gather each kind of related record.
 * Writes go the other way: insertWC and updateWC write the station row, then updateLinksWC hands
 * each supplied link list to its DAO and adds up the returned counts. Methods ending in WC take an
 * existing implicit Connection so callers can chain them inside one transaction, while their plain
 * counterparts open their own.
 */
package fr.belrabex.daeau.hydrometry.anroms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.{scalar, _}
import anorm._
import fr.belrabex.daeau.hydrometry.domain.input.HydrologicalObservationInput
import fr.belrabex.daeau.hydrometry.domain.{HydroStationLinks, HydroStationWithLinks, HydrologicalObservation}
import fr.belrabex.daeau.hydrometry.itf.HydrologicalStationDao
import fr.belrabex.daeau.hydrometry.model.{HydroStation, HydrologicalStationDataType, HydrologicalStationGeo}
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.links.altimetrySystem.StationAltimetrySystemDao
import fr.belrabex.daeau.station.links.aquifer.StationAquiferDao
import fr.belrabex.daeau.station.links.contacts.StationContactsDao
import fr.belrabex.daeau.station.links.contributor.StationContributorDao
import fr.belrabex.daeau.station.links.despoliationMode.StationDespoliationModeDao
import fr.belrabex.daeau.station.links.geo.StationGeoDataDao
import fr.belrabex.daeau.station.links.landmark.StationLandmarkDao
import fr.belrabex.daeau.station.links.lithologicType.StationLithologicTypeDao
import fr.belrabex.daeau.station.links.lithology.StationLithologyDao
import fr.belrabex.daeau.station.links.locations.StationLocationDao
import fr.belrabex.daeau.station.links.measureMethod.StationMeasureMethodDao
import fr.belrabex.daeau.station.links.network.StationNetworkDao
import fr.belrabex.daeau.station.links.watermass.StationWatermassDao
import fr.belrabex.daeau.station.links.work.StationWorkDao
import fr.belrabex.daeau.station.model.{StationCode, StationLight}
import fr.belrabex.utils.AnormStationUtilDao.setHydrologicalStationUpdateDate
import fr.belrabex.utils.StationTypeUtil.HYDROMETRY
import fr.belrabex.utils.StringUtil
import org.joda.time.DateTime
import play.api.db.Database
import utils.AbstractDao

import scala.util.Try

/**
 * The leading implicit keyword makes every constructor parameter implicit, not only the database.
 * The link DAOs are used by getHydroWithLinks and updateLinksWC, and both pass HYDROMETRY as the
 * station type.
 */
class AnormHydrologicalStationDao @Inject()(implicit database: Database,
                                            stationWorkDao : StationWorkDao,
                                            stationContributorDao : StationContributorDao,
                                            stationAltimetrySystemDao : StationAltimetrySystemDao,
                                            stationLandmarkDao : StationLandmarkDao,
                                            stationNetworkDao : StationNetworkDao,
                                            stationMeasureMethodDao : StationMeasureMethodDao,
                                            stationDespoliationModeDao : StationDespoliationModeDao,
                                            stationWatermassDao : StationWatermassDao,
                                            stationLithologyDao : StationLithologyDao,
                                            stationLithologicTypeDao : StationLithologicTypeDao,
                                            stationGeoDataDao : StationGeoDataDao,
                                            stationContactsDao : StationContactsDao,
                                            stationLocationDao : StationLocationDao,
                                            stationAquiferDao : StationAquiferDao) extends HydrologicalStationDao {

  /**
   * With query params, the SQL is built from optional fragments and filled with named parameters.
   * Without them, allowed ids are spliced into the text and there is no search or limit. Both
   * paths order by codehydro. For example, search "12" with limit 5 returns at most five stations
   * whose town name, name, code or id contains "12".
   */
  def getAll(queryParams: Option[GetAllQueryParams] = None, allowedStation: Option[Seq[Int]] = None): Seq[HydroStation] = database.withConnection { implicit c =>
    queryParams match {
      case Some(params) =>
        // Every column is prefixed with h so the joined communes columns never reach the result
        // and the parser sees only station columns.
        val allCol = "h.codestation,h.codehydro,h.nom,h.typestation,h.datecreation,h.datefermeture,h.x,h.y,h.typeprojection,h.altitude,h.commentaires,h.codecommune,h.codecontact,h.localisation,h.codebassinversant,h.nomcourseau,h.codebassinversant2,h.pk,h.superficiebv,h.ponctuel,h.calculhydro,h.codepays,h.codequalitointer,h.loginmaj,h.datemaj,h.typepointeau,h.natureobjethydro,h.codecommunedeclaration,h.jobexecutionid"
        // the search text and the limit are passed as bound parameters
        val searchPattern = "('%' || {search} || '%')"
        // Both the column and the pattern go through the same StringUtil.normalize wrapping, so
        // the LIKE compares the two sides in the same normalized form.
        val searchCommune = StringUtil.normalize(s"c.nom") + s" LIKE ${StringUtil.normalize(searchPattern)}"
        val searchNom = StringUtil.normalize(s"h.nom") + s" LIKE ${StringUtil.normalize(searchPattern)}"
        // Lowering both sides makes the code match case-insensitive, so a search for "AB" matches
        // a code "ab12".
        val searchCodeBSS = s"LOWER(h.codehydro) LIKE LOWER($searchPattern)"
        // The id is cast to text so it can be matched as a substring: a search for "12" matches
        // stations 12, 112 and 1203.
        val searchId = s"CAST(h.codestation AS VARCHAR) LIKE $searchPattern"
        // The communes join and the WHERE are only added when a search is given, and the four
        // conditions are ORed together. With no search, every row of the (possibly restricted)
        // table is returned.
        val requestSearch = if(params.search.isDefined) s"LEFT JOIN communes c ON h.codecommune = c.codecommune WHERE $searchCommune OR $searchNom OR $searchCodeBSS OR $searchId" else ""
        // The limit placeholder only appears when a limit is set, so the SQL text never holds a
        // placeholder without a bound value.
        val requestLimit = if(params.limit.isDefined) "LIMIT {limit}" else ""
        // This local queryParams shadows the method argument. It holds exactly the placeholders
        // that the fragments above put into the text: search and limit, each only when defined.
        val queryParams: Seq[NamedParameter] =
          params.search.map(s => ('search -> s): NamedParameter).toSeq ++
            params.limit.map(l => ('limit -> l): NamedParameter).toSeq
        // The allowed-id restriction sits in an inner subquery, so the search WHERE can be added
        // on the outside without merging two WHERE clauses.
        allowedStation match {
          case Some(ids) =>
            // Anorm expands the Seq bound to {ids} into one placeholder per id.
            SQL(s"select $allCol from (select * from stations_hydro WHERE codestation IN ({ids})) h $requestSearch ORDER BY h.codehydro $requestLimit")
              .on(queryParams :+ (('ids -> ids): NamedParameter): _*).as(HydroStation.parser.*)
          case None =>
            SQL(s"select $allCol from stations_hydro h $requestSearch ORDER BY h.codehydro $requestLimit")
              .on(queryParams: _*).as(HydroStation.parser.*)
        }
      case None =>
        // An absent list and an empty list both give no WHERE, so Some(Nil) returns every station
        // on this path. The #$ interpolation splices the text raw instead of binding it.
        val idsReq = allowedStation.filter(x => x.nonEmpty).map(ids => s"WHERE codestation IN (${StringUtil.inList(ids)})").getOrElse("")
        SQL"select * from stations_hydro #$idsReq ORDER BY codehydro".as(HydroStation.parser.*)
    }
  }

  /**
   * Reads only the id, coordinates and projection of every station, for map-style output.
   */
  def getAllWithGeoOutput(): Seq[HydrologicalStationGeo] = database.withConnection { implicit c =>
    SQL"select codestation, x, y, typeprojection from stations_hydro".as(HydrologicalStationGeo.parser.*)
  }

  /**
   * The Seq is bound through Anorm's SQL interpolation and expands into an IN list of values.
   */
  override def getAllWithGeoOutputByIds(hydrologicalStationIds: Seq[Double]) : Seq[HydrologicalStationGeo] = database.withConnection{ implicit c =>
    SQL"select codestation, x, y, typeprojection from stations_hydro where codestation in ($hydrologicalStationIds)".as(HydrologicalStationGeo.parser.*)
  }

  override def getAll(hydrologicalStationIds: Seq[Double]): Seq[HydroStation] = database.withConnection{ implicit c =>
    SQL"select * from stations_hydro where codestation in ($hydrologicalStationIds) ".as(HydroStation.parser.*)
  }

  /**
   * codestation is cast to integer in SQL so each row can be parsed with scalar[Int].
   */
  override def getIds(): Seq[Int] = database.withConnection{ implicit c =>
    SQL"select codestation::integer from stations_hydro".as(scalar[Int].*)
  }

  /**
   * Same rule as getAll without params: None or an empty list gives no WHERE and returns codes for
   * all stations.
   */
  override def getCodes(ids: Option[Seq[Int]]): Seq[StationCode] = database.withConnection { implicit c =>
    val idReq = ids.filter(x => x.nonEmpty).map(list => s"WHERE codestation IN (${StringUtil.inList(list)})").getOrElse("")
    SQL"select codestation::integer, codehydro, nom from stations_hydro #$idReq".as(StationCode.parser.*)
  }

  /**
   * The ids are joined into the SQL text. When ids is None or empty there is no filter, so all
   * stations are returned.
   */
  override def getStationsLight(ids: Option[Seq[Int]]): Seq[StationLight] = database.withConnection { implicit c =>
    val request = if (ids.isDefined && ids.exists(_.nonEmpty)) " WHERE codestation::integer in (" + ids.get.mkString(",") + ")" else ""
    // The constant 'hydrometry' fills the station-type column expected by StationLight.parser. The
    // town name comes from the database function getTownName applied to codecommune.
    SQL"""
             select
                codestation::integer,
                'hydrometry',
                codehydro,
                nom,
                codecommune,
                getTownName(codecommune) commune,
                x,
                y,
                typeprojection::integer
            from stations_hydro #$request
           """.as(StationLight.parser.*)
  }

  override def getAllLastObservations(): Seq[HydrologicalObservation] = database.withConnection { implicit c =>
    // Observations with no date are always included, alongside the latest observation of each
    // station.
    SQL"select * from hydro_observations as hydro_obsv where (codestation, dateobservation) in (select codestation, max(dateobservation) as dateobservation from hydro_observations where codestation notnull group by codestation) or dateobservation isnull ".as(HydrologicalObservation.parser.*)
  }

  override def getAllObservations(): Seq[HydrologicalObservation] = database.withConnection{ implicit c =>
    SQL"select * from hydro_observations".as(HydrologicalObservation.parser.*)
  }

  override def getObservationsByStation(id: Int): Seq[HydrologicalObservation] = database.withConnection{ implicit c =>
    // Returns every observation of one station, in no particular order.
    SQL"select * from hydro_observations ho where codestation=$id".as(HydrologicalObservation.parser.*)
  }

  /**
   * Runs in its own transaction and returns the executeUpdate row count, normally 1, not a
   * generated id. An absent observationDate is bound as null, and datemaj is taken from the clock
   * at the time of the call.
   */
  def createObservation(user: String, observation: HydrologicalObservationInput): Int = database.withTransaction { implicit c =>
    val result = SQL"""INSERT INTO hydro_observations (codestation, dateobservation, typeobservation, codeobservation, commentaire, "loginmaj", "datemaj")
          VALUES (
             ${observation.siteCode},
             ${observation.observationDate.map(_.toDate)},
             ${observation.observationType},
             ${observation.observationCode},
             ${observation.comment},
             $user,
             ${Some(DateTime.now()).map(_.toDate)}
      )""".executeUpdate()
    result
  }

  /**
   * Opens a connection and delegates to the Double overload of getWC.
   */
  override def get(id: Double): Option[HydroStation] = database.withConnection{ implicit c =>
    getWC(id)(c)
  }

  override def getWC(id: Double)(implicit c: Connection): Option[HydroStation] = {
    // singleOpt gives None when no row matches and fails if more than one row has this
    // codestation.
    SQL"select * from stations_hydro where codestation=$id".as(HydroStation.parser.singleOpt)
  }

  override def get(code: String): Option[HydroStation] = database.withConnection{ implicit c =>
    getWC(code)(c)
  }

  /**
   * Looks up by codehydro instead of id. The same singleOpt rule applies: none gives None, and
   * several rows give an error.
   */
  override def getWC(code: String)(implicit c: Connection): Option[HydroStation] = {
    SQL"select * from stations_hydro where codehydro=$code".as(HydroStation.parser.singleOpt)
  }
  /**
   * A transaction makes the station read and every link read share one connection.
   */
  override def getWithLinks(id: Int): Option[HydroStationWithLinks] = database.withTransaction { implicit c =>
    getWithLinksWC(id)
  }

  override def getWithLinksWC(id: Int)(implicit c: Connection): Option[HydroStationWithLinks] = {
    // When the station is missing, the result is None and no link DAO is called.
    getWC(id).map(getHydroWithLinks)
  }

  /**
   * Each link list is wrapped in Some even when empty, so the result carries every link kind. The
   * work link result is turned into a Seq with toSeq, giving zero or one element.
   */
  private def getHydroWithLinks(hydro: HydroStation)(implicit c: Connection): HydroStationWithLinks = new HydroStationWithLinks(
    hydro,
    HydroStationLinks(
      hydro.id, Some(stationWorkDao.getWorkLinkWC(HYDROMETRY, hydro.id)(c).toSeq), Some(stationContributorDao.getContributorLinksWC(HYDROMETRY, hydro.id)(c)),
      Some(stationAltimetrySystemDao.getAltimetrySystemsWC(HYDROMETRY, hydro.id)(c)), Some(stationLandmarkDao.getLandmarksWC(HYDROMETRY, hydro.id)(c)),
      Some(stationNetworkDao.getNetworksWC(HYDROMETRY, hydro.id)(c)), Some(stationMeasureMethodDao.getMeasureMethodsWC(HYDROMETRY, hydro.id)(c)),
      Some(stationDespoliationModeDao.getDespoliationModesWC(HYDROMETRY, hydro.id)(c)), Some(stationWatermassDao.getWatermassesWC(HYDROMETRY, hydro.id)(c)),
      Some(stationLithologyDao.getLithologiesWC(HYDROMETRY, hydro.id)(c)), Some(stationLithologicTypeDao.getLithologicTypesWC(HYDROMETRY, hydro.id)(c)),
      Some(stationGeoDataDao.getGeoDataWC(HYDROMETRY, hydro.id)(c)), Some(stationContactsDao.getStationContactsWC(HYDROMETRY, hydro.id)(c)),
      Some(stationLocationDao.getLocationsWC(HYDROMETRY, hydro.id)(c)))
  )

  /**
   * The station row and its links are written in one transaction, so a failure in any link DAO
   * rolls back the row as well.
   */
  override def insert(hydroStation: HydroStationWithLinks): Option[(Int, Double)] = database.withTransaction { implicit c =>
    insertWC(hydroStation)
  }

  override def insertWC(hydroStation : HydroStationWithLinks)(implicit c: Connection) : Option[(Int, Double)] = {
    // Checks for a duplicate codehydro. single throws when no row is found, Try turns that into
    // None, and the insert goes ahead. A found row means the code is taken, so the method returns
    // None without writing. limit 1 keeps single from failing on several matches.
    Try(SQL("select * from stations_hydro where codehydro = {code} limit 1").on('code -> hydroStation.code).as(HydroStation.parser.single)(c)).toOption match {
      case Some(_) =>
        None
      case None =>
        // The new id is the current maximum plus one, or 1 when the table is empty; for example, a
        // maximum of 41 gives 42.
        val id = SQL("SELECT coalesce(max(codestation)+1, 1) FROM stations_hydro").as(scalar[Double].single)(c)
        val majDate = new DateTime().toDate
        // Returns the inserted station row count plus the link row counts, paired with the new id.
        // The links are written from a copy carrying the new id, so they point at this row
        // whatever id the input held.
        Some((AbstractDao.insert("stations_hydro",
          List("codestation", "codehydro", "nom", "typestation", "datecreation", "datefermeture",
            "x", "y", "typeprojection", "altitude", "commentaires", "codecommune", "codecontact", "localisation",
            "codebassinversant", "nomcourseau", "codebassinversant2", "pk", "superficiebv", "ponctuel", "calculhydro",
            "codepays", "codequalitointer", "loginmaj", "datemaj", "typepointeau", "natureobjethydro", "codecommunedeclaration", "jobexecutionid")).on(
          'codestation -> id,
          'codehydro -> hydroStation.code,
          'nom -> hydroStation.name,
          'typestation -> hydroStation.stationType,
          'datecreation -> hydroStation.creationDate.map(_.toDate),
          'datefermeture -> hydroStation.closeDate.map(_.toDate),
          'x -> hydroStation.x,
          'y -> hydroStation.y,
          'typeprojection -> hydroStation.projection,
          'altitude -> hydroStation.altitude,
          'commentaires -> hydroStation.comment,
          'codecommune -> hydroStation.townCode,
          'codecontact -> hydroStation.contactCode,
          'localisation -> hydroStation.localization,
          'codebassinversant -> hydroStation.watershedCode,
          'nomcourseau -> hydroStation.watercourseName,
          'codebassinversant2 -> hydroStation.watershedCode2,
          'pk -> hydroStation.pk,
          'superficiebv -> hydroStation.watershedArea,
          'ponctuel -> hydroStation.ponctual,
          'calculhydro -> hydroStation.hydroCalculation,
          'codepays -> hydroStation.countryCode,
          'codequalitointer -> hydroStation.qualitointerCode,
          'loginmaj -> hydroStation.updateLogin,
          'datemaj -> majDate,
          'typepointeau -> hydroStation.waterpointType,
          'natureobjethydro -> hydroStation.hydroObjectNature,
          'codecommunedeclaration -> hydroStation.declarationTownCode,
          'jobexecutionid -> hydroStation.jobExecutionId
        ).executeUpdate() +
          updateLinksWC(hydroStation.copy(id=Some(id)).getLinks)(c), id))
    }
  }

  /**
   * The station row and its links are written in one transaction, so they commit or roll back
   * together.
   */
  override def update(hydroStation: HydroStationWithLinks): Int = database.withTransaction { implicit c =>
    updateWC(hydroStation)
  }

  /**
   * codehydro is absent from the SET, so an update never changes a station's code, and datemaj is
   * overwritten with the current time. The result adds the row count to the link counts. Links are
   * still written even when no row has this id.
   */
  override def updateWC(hydroStation : HydroStationWithLinks)(implicit c: Connection) : Int = {
    SQL"""UPDATE stations_hydro SET
           nom = ${hydroStation.name},
           typestation = ${hydroStation.stationType},
           datecreation = ${hydroStation.creationDate.map(_.toDate)},
           datefermeture = ${hydroStation.closeDate.map(_.toDate)},
           x = ${hydroStation.x},
           y = ${hydroStation.y},
           typeprojection = ${hydroStation.projection},
           altitude = ${hydroStation.altitude},
           commentaires = ${hydroStation.comment},
           codecommune = ${hydroStation.townCode},
           codecontact = ${hydroStation.contactCode},
           localisation = ${hydroStation.localization},
           codebassinversant = ${hydroStation.watershedCode},
           nomcourseau = ${hydroStation.watercourseName},
           codebassinversant2 = ${hydroStation.watershedCode2},
           pk = ${hydroStation.pk},
           superficiebv = ${hydroStation.watershedArea},
           ponctuel = ${hydroStation.ponctual},
           calculhydro = ${hydroStation.hydroCalculation},
           codepays = ${hydroStation.countryCode},
           codequalitointer = ${hydroStation.qualitointerCode},
           loginmaj = ${hydroStation.updateLogin},
           datemaj = ${new DateTime().toDate},
           typepointeau = ${hydroStation.waterpointType},
           natureobjethydro = ${hydroStation.hydroObjectNature},
           codecommunedeclaration = ${hydroStation.declarationTownCode},
           jobexecutionid = ${hydroStation.jobExecutionId}
        WHERE codestation = ${hydroStation.id}""".executeUpdate() + updateLinksWC(hydroStation.getLinks)(c)
  }

  /**
   * Only link kinds whose Option is defined are written, so None leaves that kind as it is, while
   * Some(Nil) is still passed to its DAO. flatten drops the undefined ones before summing. The
   * work DAO receives only the first element. For the altimetry and landmark DAOs, only the first
   * element of the returned tuple is counted.
   */
  override def updateLinksWC(hydroLinks: HydroStationLinks)(implicit c: Connection) : Int = {
    Seq(
      hydroLinks.link_work.map(links => stationWorkDao.setWorkLinkWC(HYDROMETRY, hydroLinks.idStation.toInt, links.headOption)(c)),
      hydroLinks.link_contributors.map(links => stationContributorDao.setContributorLinksWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c)),
      hydroLinks.link_altimetrySystems.map(links => stationAltimetrySystemDao.setAltimetrySystemsWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c)._1),
      hydroLinks.link_landmarks.map(links => stationLandmarkDao.setLandmarksWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c)._1),
      hydroLinks.link_networks.map(links => stationNetworkDao.setNetworksWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c)),
      hydroLinks.link_measureMethod.map(links => stationMeasureMethodDao.setMeasureMethodsWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c)),
      hydroLinks.link_despoliationModes.map(links => stationDespoliationModeDao.setDespoliationModesWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c)),
      hydroLinks.link_watermasses.map(links => stationWatermassDao.setWatermassesWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c)),
      hydroLinks.link_lithology.map(links => stationLithologyDao.setLithologiesWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c)),
      hydroLinks.link_lithologicType.map(links => stationLithologicTypeDao.setLithologicTypesWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c)),
      hydroLinks.link_geo.map(links => stationGeoDataDao.setGeoDataWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c)),
      hydroLinks.link_contacts.map(links => stationContactsDao.setStationContactsWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c)),
      hydroLinks.link_locations.map(links => stationLocationDao.setLocationsWC(HYDROMETRY, hydroLinks.idStation.toInt, links)(c))
    ).flatten.sum
  }

  /**
   * Writes all supplied link kinds in a single transaction.
   */
  override def updateLinks(links : HydroStationLinks) : Int = database.withTransaction{ implicit c =>
    updateLinksWC(links)(c)
  }

  /**
   * Removes only the stations_hydro row with this id and returns the number of rows deleted.
   */
  override def delete(id: Int): Int = database.withConnection{implicit c =>
    SQL"DELETE FROM stations_hydro WHERE codestation = $id".executeUpdate()
  }

  /**
   * Matches on codebassinversant only; codebassinversant2 is not searched.
   */
  override def getByWaterShed(waterShedCode: Double): Seq[HydroStation] = database.withConnection{ implicit c =>
    SQL"select * from stations_hydro where codebassinversant=$waterShedCode".as(HydroStation.parser.*)
  }

  /**
   * A None contact code sets the column to null. The update date and user are then stamped on the
   * same connection. The returned count covers only the contact update.
   */
  override def updateContact(user : String, id: Double, contactCode: Option[Int]) : Int = database.withConnection { implicit c =>
    val result = SQL"UPDATE stations_hydro set codecontact = $contactCode where codestation = $id".executeUpdate()
    setHydrologicalStationUpdateDate(id, user)
    result
  }

  /**
   * Overwrites the coordinates and projection together, then stamps the update date and user. The
   * result is the count of the coordinate update alone.
   */
  override def updateLocalisation(user : String, id: Double, x: Double, y: Double, projection: Double): Int = database.withConnection { implicit c =>
    val result = SQL"""UPDATE stations_hydro set
             x = $x,
             y = $y,
             typeprojection = $projection
             where codestation = $id
            """.executeUpdate()
    setHydrologicalStationUpdateDate(id, user)
    result
  }

  override def getHydrologicalStationDataTypes(): Seq[HydrologicalStationDataType] = database.withConnection{ implicit c =>
    // Reads the data-type settings whose project column is 'SIH', skipping rows with id 3 or
    // lower.
    SQL"select id, libelle, afficherdata, warningdelai, alertesdelai, unite, ordreaffichage from parametrage_data where projet='SIH' and id > 3".as(HydrologicalStationDataType.parser.*)
  }

  /**
   * The ~ operator tests the file name against codehydro used as a regular expression, so a
   * station matches when its code occurs in the name. For example, a file "X123_data.csv" matches
   * code "X123". Empty codes are excluded, because an empty pattern would match every name.
   * singleOpt fails when several stations match.
   */
  override def getHydrometerIdByFileName(fileName: String): Option[Double] = database.withConnection { implicit c =>
    SQL"""
            select *
            from stations_hydro
            where $fileName ~ codehydro
            and codehydro != ''
            """.as(scalar[Double].singleOpt)
  }

  /**
   * Takes the internal reference from the station's contributor link whose contributor name,
   * lowercased, equals a fixed literal. The result is None when there is no such link, and an
   * error when there are several.
   */
  override def getInternalReference(id: Double): Option[String] = database.withConnection { implicit c =>
    SQL"""
            select referenceinterne
            from lien_hydro_intervenants
                left join intervenants on intervenants.codeintervenant = lien_hydro_intervenants.codeintervenant
            where codestation=$id
                and lower(intervenants.nom) = 'facebook'
                """.as(scalar[String].singleOpt)
  }

}
