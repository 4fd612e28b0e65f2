/*
 * Reads and writes qualitometers in the qualitometres table through Anorm. Each kind of link is
 * read or written by a station link DAO, always called with the QUALITY type. Most operations come
 * in pairs: the public method opens a connection or transaction and calls a WC variant that takes
 * the caller's implicit connection, so several steps can share one transaction. insertWC locks the
 * table, takes the highest id plus one and writes the row. It and updateWC then write the links
 * through updateLinksWC and add up the row counts. List queries share the history join and
 * getFilters, which build SQL text while binding values as named parameters, and empty id lists
 * return at once.
 */
package fr.belrabex.daeau.quality.anorms

import java.sql.Connection
import java.util.Date

import anorm._
import fr.belrabex.daeau.quality.domain.{QualitometerEDILABO, QualitometerLinks, QualitometerWithLinks}
import fr.belrabex.daeau.quality.domain.output.QualitometerStatOutput
import fr.belrabex.daeau.quality.itf.QualitometerDao
import fr.belrabex.daeau.quality.model._
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.links.accessibilities.StationAccessibilitiesDao
import fr.belrabex.daeau.station.links.altimetrySystem.StationAltimetrySystemDao
import fr.belrabex.daeau.station.links.aquifer.StationAquiferDao
import fr.belrabex.daeau.station.links.arrangements.StationArrangementDao
import fr.belrabex.daeau.station.links.casings.StationCasingDao
import fr.belrabex.daeau.station.links.contacts.StationContactsDao
import fr.belrabex.daeau.station.links.contributor.StationContributorDao
import fr.belrabex.daeau.station.links.functions.StationFunctionDao
import fr.belrabex.daeau.station.links.geo.StationGeoDataDao
import fr.belrabex.daeau.station.links.hydroEntity.StationHydroEntityDao
import fr.belrabex.daeau.station.links.landmark.StationLandmarkDao
import fr.belrabex.daeau.station.links.lithologicType.StationLithologicTypeDao
import fr.belrabex.daeau.station.links.lithology.StationLithologyDao
import fr.belrabex.daeau.station.links.locations.StationLocationDao
import fr.belrabex.daeau.station.links.measureMethod.StationMeasureMethodDao
import fr.belrabex.daeau.station.links.network.StationNetworkDao
import fr.belrabex.daeau.station.links.samplePoints.StationSamplePointsDao
import fr.belrabex.daeau.station.links.usages.StationUsageDao
import fr.belrabex.daeau.station.links.watermass.StationWatermassDao
import fr.belrabex.daeau.station.links.work.StationWorkDao
import fr.belrabex.utils.{AnormStationUtilDao, StringUtil}
import fr.belrabex.utils.StationTypeUtil.QUALITY
import javax.inject.{Inject, Singleton}
import org.joda.time.DateTime
import play.api.db.Database

/**
 * Qualitometers are stored in qualitometres, their links in the station link tables of the quality
 * type, their operations in qualitometres_points_operations.
 */
@Singleton
class AnormQualitometerDao @Inject()()(implicit database: Database, stationWorkDao: StationWorkDao,
                                       stationContributorDao: StationContributorDao,
                                       stationAltimetrySystemDao: StationAltimetrySystemDao,
                                       stationLandmarkDao: StationLandmarkDao, stationNetworkDao: StationNetworkDao,
                                       stationMeasureMethodDao: StationMeasureMethodDao,
                                       stationWatermassDao: StationWatermassDao, stationLithologyDao: StationLithologyDao,
                                       stationLithologicTypeDao: StationLithologicTypeDao,
                                       stationCasingDao: StationCasingDao, stationFunctionDao: StationFunctionDao,
                                       stationUsageDao: StationUsageDao, stationArrangementDao: StationArrangementDao,
                                       stationAccessibilitiesDao: StationAccessibilitiesDao,
                                       stationGeoDataDao: StationGeoDataDao, stationContactsDao: StationContactsDao,
                                       stationLocationDao: StationLocationDao, stationAquiferDao: StationAquiferDao,
                                       stationHydroEntityDao: StationHydroEntityDao,
                                       stationSamplePointsDao: StationSamplePointsDao) extends QualitometerDao {

  // First and last operation dates and operation count of each qualitometer
  private val history = "left join (select codequalitometre, min(datedebut) date_debut, max(datedebut) date_fin, " +
    "count(codeoperation) nb_operation from qualitometres_points_operations group by codequalitometre) h " +
    "on h.codequalitometre = q.codequalitometre"

  /**
   * singleOpt gives None when no row has this id and fails when several do.
   */
  override def getBSSCode(id: Double): Option[String] = database.withConnection { implicit c =>
    SQL"select codebss from qualitometres where codequalitometre = $id".as(SqlParser.scalar[String].singleOpt)
  }

  /**
   * Every qualitometer id, unfiltered, in the order the database returns them.
   */
  override def getIds(): Seq[Double] = database.withConnection { implicit c =>
    SQL"select codequalitometre from qualitometres".as(SqlParser.scalar[Double].*)
  }

  /**
   * Opens its own connection and delegates to getWC. The WC variants take the caller's implicit
   * connection instead, so they can run inside a transaction the caller already holds.
   */
  override def get(id: Int): Option[Qualitometer] = database.withConnection { implicit c => getWC(id) }

  override def getWC(id: Int)(implicit c: Connection): Option[Qualitometer] =
    SQL"select * from qualitometres where codequalitometre = $id".as(Qualitometer.parser.singleOpt)

  override def get(bss: String): Option[Qualitometer] = database.withConnection { implicit c => getWC(bss) }

  override def getWC(bss: String)(implicit c: Connection): Option[Qualitometer] =
    // The code is matched case-insensitively, since both sides are upper-cased: 'bss-1' finds a
    // row stored as 'BSS-1'. If several rows match once case is ignored, singleOpt fails rather
    // than picking one.
    SQL"select * from qualitometres where UPPER(codebss) = ${bss.toUpperCase}".as(Qualitometer.parser.singleOpt)

  /**
   * A transaction rather than a plain connection, so the row and all its link lists are read
   * through one connection.
   */
  override def getWithLinks(id: Int): Option[QualitometerWithLinks] = database.withTransaction { implicit c =>
    getWithLinksWC(id)
  }

  /**
   * None when no qualitometer has this id; the link lists are read only when one is found.
   */
  override def getWithLinksWC(id: Int)(implicit c: Connection): Option[QualitometerWithLinks] =
    getWC(id).map(getQualitometerWithLinks)

  override def getWithLinks(bss: String): Option[QualitometerWithLinks] = database.withTransaction { implicit c =>
    getWithLinksWC(bss)
  }

  override def getWithLinksWC(bss: String)(implicit c: Connection): Option[QualitometerWithLinks] =
    getWC(bss).map(getQualitometerWithLinks)

  /**
   * Every list is wrapped in Some, so passing the result back to updateLinksWC would rewrite each
   * list that method handles. The work link becomes a list of zero or one element, the shape
   * updateLinksWC turns back with headOption.
   */
  private def getQualitometerWithLinks(q: Qualitometer)(implicit c: Connection): QualitometerWithLinks =
    new QualitometerWithLinks(q, QualitometerLinks(q.id,
      Some(stationWorkDao.getWorkLinkWC(QUALITY, q.id).toSeq),
      Some(stationContributorDao.getContributorLinksWC(QUALITY, q.id)),
      Some(stationAltimetrySystemDao.getAltimetrySystemsWC(QUALITY, q.id)),
      Some(stationLandmarkDao.getLandmarksWC(QUALITY, q.id)),
      Some(stationNetworkDao.getNetworksWC(QUALITY, q.id)),
      Some(stationMeasureMethodDao.getMeasureMethodsWC(QUALITY, q.id)),
      Some(stationWatermassDao.getWatermassesWC(QUALITY, q.id)),
      Some(stationLithologyDao.getLithologiesWC(QUALITY, q.id)),
      Some(stationLithologicTypeDao.getLithologicTypesWC(QUALITY, q.id)),
      Some(stationCasingDao.getCasingsWC(QUALITY, q.id)),
      Some(stationFunctionDao.getFunctionsWC(QUALITY, q.id)),
      Some(stationUsageDao.getUsagesWC(QUALITY, q.id)),
      Some(stationArrangementDao.getArrangementsWC(QUALITY, q.id)),
      Some(stationAccessibilitiesDao.getAccessibilitiesWC(QUALITY, q.id)),
      Some(stationGeoDataDao.getGeoDataWC(QUALITY, q.id)),
      Some(stationContactsDao.getStationContactsWC(QUALITY, q.id)),
      Some(stationLocationDao.getLocationsWC(QUALITY, q.id)),
      Some(stationAquiferDao.getStationAquifersWC(QUALITY, q.id)),
      Some(stationHydroEntityDao.getHydroEntitiesWC(QUALITY, q.id)),
      Some(stationSamplePointsDao.getSamplePointsWC(QUALITY, q.id))))

  /**
   * The insert and its links run in one transaction, which also holds the lock taken by insertWC
   * until the commit.
   */
  override def insert(qualitometer: QualitometerWithLinks): Option[(Int, Double)] = database.withTransaction { implicit c =>
    insertWC(qualitometer)
  }

  /**
   * The new id is the highest one plus one. The result pairs the rows written (the qualitometer and
   * its links) with that id.
   */
  override def insertWC(q: QualitometerWithLinks)(implicit c: Connection): Option[(Int, Double)] = {
    // Locks only when auto-commit is off, since PostgreSQL accepts LOCK TABLE only in a
    // transaction block. The exclusive lock keeps a concurrent insert from reading the same
    // maximum below until this transaction ends.
    if (!c.getAutoCommit) SQL"LOCK TABLE qualitometres IN EXCLUSIVE MODE".execute()
    // coalesce covers the empty table, where max is null, so the first id is 1. With ids up to 41
    // stored, the new one is 42.
    val id = SQL"select coalesce(max(codequalitometre) + 1, 1) from qualitometres".as(SqlParser.scalar[Double].single)
    // The update date is the current server time, not a value from the input.
    val majDate: Date = new DateTime().toDate
    val result = SQL"""INSERT INTO qualitometres (codequalitometre, codebss, nom, codenature, datecreation, datefermeture,
          x, y, typeprojection, altitude, commentaires, codecommune, designation, prof_debut, prof_fin, prof_recommandee,
          finalite, type_qualitometre, typepointeau, adresse, modegisement, codeetat, localisation, codecontact,
          typestation, her_niveau1, her_niveau2, code_hydro, rang_strahler, valeur_strahler, type_fr, canal,
          niveautypologiquetheo, pk, bassinversant_superficie, codebassinversant, codebassinversant2,
          codebassinversant3, codebassinversant4, pente, codequalite, coderepresentativite, confidentiel, codepays,
          codequalitointer, riviere, loginmaj, datemaj, classecalcium, codepiscicole, jobexecutionid, nbtournees,
          codecommunedeclaration)
        VALUES ($id, ${q.code}, ${q.name}, ${q.nature}, ${q.creation.map(_.toDate)}, ${q.close.map(_.toDate)}, ${q.x},
          ${q.y}, ${q.projection}, ${q.altitude}, ${q.comment}, ${q.townCode}, ${q.designation}, ${q.startDepth},
          ${q.endDepth}, ${q.recommendDepth}, ${q.finality}, ${q.qualitometerType}, ${q.waterSourceType}, ${q.address},
          ${q.fieldMode}, ${q.stateCode}, ${q.location}, ${q.contactCode}, ${q.stationType}, ${q.her1}, ${q.her2},
          ${q.hydroCode}, ${q.strahlerRank}, ${q.strahlerValue}, ${q.frType}, ${q.canal}, ${q.niveautypologiquetheo},
          ${q.pk}, ${q.watershedSurfaceArea}, ${q.watershed}, ${q.watershed2}, ${q.watershed3}, ${q.watershed4},
          ${q.slope}, ${q.qualityCode}, ${q.representativenessCode}, ${q.confidential}, ${q.countryCode},
          ${q.qualitointerCode}, ${q.river}, ${q.updateLogin}, $majDate, ${q.calciumClass}, ${q.fishCode},
          ${q.jobExecutionId}, ${q.previsionalVisitNumber}, ${q.declarationTownCode})""".executeUpdate()
    // The links are taken from a copy whose id is the new one rather than the input's. Example: 1
    // row inserted plus 3 link rows gives (4, 42).
    Some((result + updateLinksWC(q.copy(id = Some(id)).getLinks), id))
  }

  /**
   * The row and links are updated in one transaction, so an exception in a link DAO rolls back the
   * row change too.
   */
  override def update(qualitometer: QualitometerWithLinks): Int = database.withTransaction { implicit c =>
    updateWC(qualitometer)
  }

  /**
   * Writes every column but the code, then the links given as Some.
   */
  override def updateWC(q: QualitometerWithLinks)(implicit c: Connection): Int = {
    // Stamped into datemaj.
    val majDate: Date = new DateTime().toDate
    // The result adds the rows this UPDATE touched (0 when no row has q.id) to the link rows from
    // updateLinksWC. The links are written even when that count is 0.
    SQL"""UPDATE qualitometres SET nom = ${q.name}, codenature = ${q.nature}, datecreation = ${q.creation.map(_.toDate)},
          datefermeture = ${q.close.map(_.toDate)}, x = ${q.x}, y = ${q.y}, typeprojection = ${q.projection},
          altitude = ${q.altitude}, commentaires = ${q.comment}, codecommune = ${q.townCode},
          designation = ${q.designation}, prof_debut = ${q.startDepth}, prof_fin = ${q.endDepth},
          prof_recommandee = ${q.recommendDepth}, finalite = ${q.finality}, type_qualitometre = ${q.qualitometerType},
          typepointeau = ${q.waterSourceType}, adresse = ${q.address}, modegisement = ${q.fieldMode},
          codeetat = ${q.stateCode}, localisation = ${q.location}, codecontact = ${q.contactCode},
          typestation = ${q.stationType}, her_niveau1 = ${q.her1}, her_niveau2 = ${q.her2}, code_hydro = ${q.hydroCode},
          rang_strahler = ${q.strahlerRank}, valeur_strahler = ${q.strahlerValue}, type_fr = ${q.frType},
          canal = ${q.canal}, niveautypologiquetheo = ${q.niveautypologiquetheo}, pk = ${q.pk},
          bassinversant_superficie = ${q.watershedSurfaceArea}, codebassinversant = ${q.watershed},
          codebassinversant2 = ${q.watershed2}, codebassinversant3 = ${q.watershed3},
          codebassinversant4 = ${q.watershed4}, pente = ${q.slope}, codequalite = ${q.qualityCode},
          coderepresentativite = ${q.representativenessCode}, confidentiel = ${q.confidential},
          codepays = ${q.countryCode}, codequalitointer = ${q.qualitointerCode}, riviere = ${q.river},
          loginmaj = ${q.updateLogin}, datemaj = $majDate, classecalcium = ${q.calciumClass},
          codepiscicole = ${q.fishCode}, jobexecutionid = ${q.jobExecutionId}, nbtournees = ${q.previsionalVisitNumber},
          codecommunedeclaration = ${q.declarationTownCode}
        WHERE codequalitometre = ${q.id}""".executeUpdate() + updateLinksWC(q.getLinks)
  }

  /**
   * One transaction covers every link list given.
   */
  override def updateLinks(qualito: QualitometerLinks): Int = database.withTransaction { implicit c =>
    updateLinksWC(qualito)
  }

  /**
   * A link list given as None is left as stored; a Some list replaces the stored one. Sample points
   * are only read here.
   */
  override def updateLinksWC(q: QualitometerLinks)(implicit c: Connection): Int = {
    // The station id is converted to Int for the link DAOs, so 12.0 gives 12 and any fractional
    // part would be dropped.
    val id = q.idStation.toInt
    // Each Some list yields the count its DAO returns, and flatten drops each None. For altimetry
    // systems and landmarks only the first element of the returned pair is counted. Example: if
    // only networks and usages are given and they write 2 and 3 rows, the sum is 5. If no list is
    // given, it is 0.
    Seq(
      q.link_work.map(work => stationWorkDao.setWorkLinkWC(QUALITY, id, work.headOption)),
      q.link_contributors.map(stationContributorDao.setContributorLinksWC(QUALITY, id, _)),
      q.link_altimetrySystems.map(stationAltimetrySystemDao.setAltimetrySystemsWC(QUALITY, id, _)._1),
      q.link_landmarks.map(stationLandmarkDao.setLandmarksWC(QUALITY, id, _)._1),
      q.link_networks.map(stationNetworkDao.setNetworksWC(QUALITY, id, _)),
      q.link_measureMethod.map(stationMeasureMethodDao.setMeasureMethodsWC(QUALITY, id, _)),
      q.link_watermasses.map(stationWatermassDao.setWatermassesWC(QUALITY, id, _)),
      q.link_lithology.map(stationLithologyDao.setLithologiesWC(QUALITY, id, _)),
      q.link_lithologicType.map(stationLithologicTypeDao.setLithologicTypesWC(QUALITY, id, _)),
      q.link_casings.map(stationCasingDao.setCasingsWC(QUALITY, id, _)),
      q.link_functions.map(stationFunctionDao.setFunctionsWC(QUALITY, id, _)),
      q.link_usages.map(stationUsageDao.setUsagesWC(QUALITY, id, _)),
      q.link_arrangements.map(stationArrangementDao.setArrangementsWC(QUALITY, id, _)),
      q.link_accessibilities.map(stationAccessibilitiesDao.setAccessibilitiesWC(QUALITY, id, _)),
      q.link_geo.map(stationGeoDataDao.setGeoDataWC(QUALITY, id, _)),
      q.link_contacts.map(stationContactsDao.setStationContactsWC(QUALITY, id, _)),
      q.link_locations.map(stationLocationDao.setLocationsWC(QUALITY, id, _)),
      q.link_aquifers.map(stationAquiferDao.setStationAquifersWC(QUALITY, id, _)),
      q.link_hydroEntity.map(stationHydroEntityDao.setHydroEntitiesWC(QUALITY, id, _))
    ).flatten.sum
  }

  /**
   * Ordered by code.
   */
  override def getAll(): Seq[Qualitometer] = database.withConnection { implicit c =>
    SQL"select * from qualitometres order by codebss".as(Qualitometer.parser.*)
  }

  /**
   * The qualitometers the campaign lists under station type 3 (the same type value delete uses),
   * ordered by code.
   */
  override def getAllByCampaign(campaignCode: Double): Seq[Qualitometer] = database.withConnection { implicit c =>
    SQL"""select q.* from qualitometres q, campagnes_sites cs
          where cs.codecampagne = $campaignCode and cs.typestation = 3 and cs.codesite = q.codequalitometre
          order by q.codebss""".as(Qualitometer.parser.*)
  }

  /**
   * An empty list returns at once without a query, since Anorm expands the Seq into the IN list,
   * which would otherwise be empty. The same guard recurs below.
   */
  override def getAll(qualitometerIds: Seq[Double]): Seq[Qualitometer] =
    if (qualitometerIds.isEmpty) Seq()
    else database.withConnection { implicit c =>
      SQL"select * from qualitometres where codequalitometre in ($qualitometerIds)".as(Qualitometer.parser.*)
    }

  /**
   * The town name comes from the database function getTownName applied to codecommune, so the
   * parser reads nomcommune next to the code.
   */
  override def getAllEDILABO(ids: Seq[Double]): Seq[QualitometerEDILABO] =
    if (ids.isEmpty) Seq()
    else database.withConnection { implicit c =>
      SQL"""select codequalitometre, codebss, nom, x, y, typeprojection, getTownName(codecommune) nomcommune,
            designation, localisation, codecommune from qualitometres where codequalitometre in ($ids)"""
        .as(QualitometerEDILABO.parser.*)
    }

  /**
   * The qualitometers that the user's station selection holds.
   */
  override def getAll(login: String): Seq[Qualitometer] = database.withConnection { implicit c =>
    // identifiant holds text, so the numeric id is cast to integer and then to text: 12.0 becomes
    // '12' and matches an entry '12'. distinct keeps a qualitometer once even if the selection
    // lists it twice.
    SQL"""select distinct q.* from qualitometres q, utilisateurs_stations us
          where us.login = $login and us.typestation = 'QUALITO'
            and us.identifiant = CAST(CAST(q.codequalitometre AS INTEGER) AS VARCHAR)""".as(Qualitometer.parser.*)
  }

  // The search (in the city name, the name, the code or the id) and the limit of the query parameters, and the
  // allowed stations, as SQL text with its named parameters
  private def getFilters(queryParams: Option[GetAllQueryParams], allowedStation: Option[Seq[Int]]): (String, String, String, Seq[NamedParameter]) = {
    // Each piece is empty text when its option is None, and a named parameter is added only when
    // its placeholder is in the text, so parameters and placeholders always match. The allowed ids
    // become a subquery aliased q, so the rest of the query reads q either way. The search term is
    // wrapped in % on both sides, so 'abc' becomes '%abc%'. That gives a substring match on the
    // town name and the name (each side passed through StringUtil.normalize), on the lower-cased
    // code, and on the id as text.
    val search = queryParams.flatMap(_.search)
    (allowedStation.map(_ => "(select * from qualitometres where codequalitometre in ({ids})) q").getOrElse("qualitometres q"),
      search.map(_ => "LEFT JOIN communes c ON q.codecommune = c.codecommune WHERE " +
        StringUtil.normalize("c.nom") + " LIKE " + StringUtil.normalize("{search}") + " OR " +
        StringUtil.normalize("q.nom") + " LIKE " + StringUtil.normalize("{search}") + " OR " +
        "LOWER(q.codebss) LIKE LOWER({search}) OR CAST(q.codequalitometre AS VARCHAR) LIKE {search}").getOrElse(""),
      queryParams.flatMap(_.limit).map(_ => "LIMIT {limit}").getOrElse(""),
      allowedStation.map(ids => NamedParameter("ids", ids)).toSeq ++ search.map(s => NamedParameter("search", "%" + s + "%")) ++
        queryParams.flatMap(_.limit).map(l => NamedParameter("limit", l)))
  }

  /**
   * The qualitometers with the span and count of their operations and their contributors. The
   * search and limit of the query parameters and the allowed stations filter them.
   */
  override def getAllWithStats(queryParams: Option[GetAllQueryParams] = None,
                               allowedStation: Option[Seq[Int]] = None): Seq[QualitometerStatOutput] =
    // Some(empty) means no station is allowed, so nothing is returned; None means no restriction.
    if (allowedStation.exists(_.isEmpty)) Seq()
    else {
      // The text pieces are spliced in by plain string interpolation, while the values stay bound
      // through on(parameters).
      val (from, search, limit, parameters) = getFilters(queryParams, allowedStation)
      val stats = database.withConnection { implicit c =>
        // The history join must come before the search piece, because that piece opens with its
        // own join and then WHERE.
        SQL(s"select q.*, h.date_debut, h.date_fin, h.nb_operation from $from $history $search order by q.codebss $limit")
          .on(parameters: _*).as(QualitometerStat.parser.*)
      }
      // Contributor links of all quality stations are read once and grouped by station, instead of
      // one query per qualitometer. Each stat looks up its id as a Long and gets an empty list
      // when it has no link.
      val contributors = stationContributorDao.getAll(QUALITY).groupBy(_.idStation)
      stats.map(stat => QualitometerStatOutput.toQualitometerStatOutput(stat,
        contributors.getOrElse(stat.id.toLong, Seq())))
    }

  /**
   * #$history splices the join text unchanged, while the ids are bound as parameters.
   */
  override def getAllWithStats(qualitometerIds: Seq[Double]): Seq[QualitometerStat] =
    if (qualitometerIds.isEmpty) Seq()
    else database.withConnection { implicit c =>
      SQL"""select q.*, h.date_debut, h.date_fin, h.nb_operation from qualitometres q #$history
            where q.codequalitometre in ($qualitometerIds)""".as(QualitometerStat.parser.*)
    }

  /**
   * Same filters as getAllWithStats but without the history join, so the search piece follows the
   * from piece directly. Some(empty) allowed stations again give nothing.
   */
  override def getAllLight(queryParams: Option[GetAllQueryParams] = None,
                           allowedStation: Option[Seq[Int]] = None): Seq[QualitometerLight] =
    if (allowedStation.exists(_.isEmpty)) Seq()
    else database.withConnection { implicit c =>
      val (from, search, limit, parameters) = getFilters(queryParams, allowedStation)
      SQL(s"""select q.codequalitometre, q.codebss, q.nom, q.x, q.y, q.typeprojection, q.codecommune, q.typestation
              from $from $search order by q.codebss $limit""").on(parameters: _*).as(QualitometerLight.parser.*)
    }

  /**
   * A fixed column subset for QualitometerLight.parser; an empty id list returns at once.
   */
  override def getAllLight(qualitometerIds: Seq[Int]): Seq[QualitometerLight] =
    if (qualitometerIds.isEmpty) Seq()
    else database.withConnection { implicit c =>
      SQL"""select codequalitometre, codebss, nom, x, y, typeprojection, codecommune, typestation from qualitometres
            where codequalitometre in ($qualitometerIds)""".as(QualitometerLight.parser.*)
    }

  /**
   * None gives every qualitometer, Some(empty) none. internalRef joins the references of the
   * contributor links current now.
   */
  override def getListSpecific(qualitometerIds: Option[Seq[Int]]): Seq[QualitometerListSpecific] =
    // Some(empty) returns at once, as its IN list would be empty.
    if (qualitometerIds.exists(_.isEmpty)) Seq()
    else database.withConnection { implicit c =>
      val filter = qualitometerIds.map(_ => "where q.codequalitometre in ({ids})").getOrElse("")
      // STRING_AGG joins references with commas in no set order: two current links A and B give
      // 'A,B' or 'B,A', and none gives null. A link is current when its start is null or before
      // now and its end is null or not before now.
      SQL(s"""select q.codequalitometre, q.codebss, q.nom, q.x, q.y, q.typeprojection, q.codecommune, q.datecreation,
              q.datefermeture, q.typestation, q.adresse, q.jobexecutionid, h.date_debut, h.date_fin, h.nb_operation,
              ref.internalRef
            from qualitometres q $history
              left join (select STRING_AGG(referenceinterne, ',') internalRef, codequalitometre
                         from lien_qualito_intervenants
                         where (datedebut is null or datedebut < now()) and (datefin is null or datefin >= now())
                         group by codequalitometre) ref on ref.codequalitometre = q.codequalitometre
            $filter""").on(qualitometerIds.map(ids => NamedParameter("ids", ids)).toSeq: _*)
        .as(QualitometerListSpecific.parser.*)
    }

  /**
   * Coordinates and projection of every qualitometer, unfiltered.
   */
  override def getAllWithGeoOutput(): Seq[QualitometerGeo] = database.withConnection { implicit c =>
    SQL"select codequalitometre, x, y, typeprojection from qualitometres".as(QualitometerGeo.parser.*)
  }

  override def getAllWithGeoOutputByIds(qualitometerIds: Seq[Double]): Seq[QualitometerGeo] =
    if (qualitometerIds.isEmpty) Seq()
    else database.withConnection { implicit c =>
      SQL"""select codequalitometre, x, y, typeprojection from qualitometres
            where codequalitometre in ($qualitometerIds)""".as(QualitometerGeo.parser.*)
    }

  /**
   * Id and code of every qualitometer.
   */
  override def getAllCodes(): Seq[QualitometerCode] = database.withConnection { implicit c =>
    SQL"select codequalitometre, codebss from qualitometres".as(QualitometerCode.parser.*)
  }

  /**
   * Each distinct non-null type, in no set order.
   */
  override def getAllTypes(): Seq[Double] = database.withConnection { implicit c =>
    SQL"select distinct type_qualitometre from qualitometres where type_qualitometre is not null"
      .as(SqlParser.scalar[Double].*)
  }

  /**
   * Only the first watershed column is matched; codebassinversant2 to 4 are not.
   */
  override def getByWaterShed(waterShedCode: Double): Seq[Qualitometer] = database.withConnection { implicit c =>
    SQL"select * from qualitometres where codebassinversant = $waterShedCode".as(Qualitometer.parser.*)
  }

  /**
   * Each stored code is a regular expression matched against the file name; empty codes are left
   * out, as an empty pattern matches every name.
   */
  override def getQualitometerIdByFileName(fileName: String): Option[Double] = database.withConnection { implicit c =>
    // PostgreSQL's ~ operator matches the file name on its left against codebss as the pattern on
    // its right. If the name matches several codes, singleOpt fails.
    SQL"select codequalitometre from qualitometres where $fileName ~ codebss and codebss != ''"
      .as(SqlParser.scalar[Double].singleOpt)
  }

  /**
   * Takes the reference of the link whose contributor has this fixed name, compared in lower case
   * so the stored letter case does not matter. Several such links make singleOpt fail.
   */
  override def getInternalReference(id: Double): Option[String] = database.withConnection { implicit c =>
    SQL"""select referenceinterne from lien_qualito_intervenants
            left join intervenants on intervenants.codeintervenant = lien_qualito_intervenants.codeintervenant
          where lower(intervenants.nom) = 'facebook' and codequalitometre = $id""".as(SqlParser.scalar[String].singleOpt)
  }

  /**
   * Returns the qualitometer whose contributor link holds this reference, not the reference
   * itself. distinct folds several links of one qualitometer into one row, but two qualitometers
   * sharing the reference make singleOpt fail.
   */
  override def getInternalReferenceByCode(id: String): Option[Qualitometer] = database.withConnection { implicit c =>
    SQL"""select distinct q.* from qualitometres q, lien_qualito_intervenants l
          where l.codequalitometre = q.codequalitometre and l.referenceinterne = $id""".as(Qualitometer.parser.singleOpt)
  }

  /**
   * The contact change and the update-date stamp share one transaction. The result is the row
   * count of the contact update only, 0 when no row has this id.
   */
  override def updateContact(user: String, id: Double, contactCode: Option[Double]): Int =
    database.withTransaction { implicit c =>
      val result = SQL"update qualitometres set codecontact = $contactCode where codequalitometre = $id".executeUpdate()
      AnormStationUtilDao.setQualitometerUpdateDate(id, user)
      result
    }

  /**
   * Runs on a plain connection and returns whatever AnormStationUtilDao reports.
   */
  override def updateQualitometerDate(id: Double, user: String): Int = database.withConnection { implicit c =>
    AnormStationUtilDao.setQualitometerUpdateDate(id, user)
  }

  /**
   * Same pattern as updateContact: coordinates and projection are written together, then the
   * stamp, and the first count is returned.
   */
  override def updateLocalisation(user: String, id: Double, x: Double, y: Double, projection: Double): Int =
    database.withTransaction { implicit c =>
      val result = SQL"""update qualitometres set x = $x, y = $y, typeprojection = $projection
                         where codequalitometre = $id""".executeUpdate()
      AnormStationUtilDao.setQualitometerUpdateDate(id, user)
      result
    }

  /**
   * Deletes the qualitometer, its links, events, points, states and station links, and drops its
   * analyses table. Returns 1, or 0 when anything fails (then nothing is deleted).
   */
  override def delete(id: Int, qualitometer: Qualitometer): Int = database.withTransaction { implicit c =>
    // The savepoint lets a failure undo just these statements. The surrounding transaction then
    // completes normally, since the exception is caught below.
    val save = c.setSavepoint()
    try {
      // Table names cannot be bound as parameters, so #$ splices them into the text. qualitometres
      // comes last in the list, after every table keyed by the same code.
      Seq("lien_qualito_accessibilites", "lien_qualito_aquifere", "lien_qualito_amenagements", "tubages_qualito",
        "lien_qualito_intervenants", "lien_qualito_fonctions", "qualitometres_info_geo", "lien_qualito_entite_hydro",
        "reperes_qualito", "lien_qualito_type_lithologique", "lien_qualito_lithologies", "qualitometre_localisations",
        "modes_mesures_qualito", "lien_qualito_reseaux", "lien_qualito_usages", "lien_qualito_masse_eau",
        "ouvrages_qualito", "systemes_altimetriques_qualito", "evenements_qualito", "qualitometres_points",
        "lien_qualito_etats", "qualitometres").foreach(table =>
        SQL"delete from #$table where codequalitometre = $id".executeUpdate())
      // Contacts and station links key the station by typestation 3. lien_stations is matched by
      // qualitometer.code rather than the id, on either side of a link.
      SQL"delete from stations_contacts where codestation = $id and typestation = 3".executeUpdate()
      SQL"""delete from lien_stations where (idstation = ${qualitometer.code} and typestation = 3)
            or (idstationliee = ${qualitometer.code} and typestationliee = 3)""".executeUpdate()
      // The analyses table name comes from the code: '-', '/', ' ' and '.' become '_', then so
      // does any other non-word character. Example: code 'A-1/2 B.3' gives analyses_A_1_2_B_3.
      val analyses = "analyses_" + qualitometer.code.replace('-', '_').replace('/', '_').replace(' ', '_').replace('.', '_')
        .replaceAll("\\W", "_")
      // IF EXISTS keeps a qualitometer without an analyses table from failing the delete. In
      // PostgreSQL the drop is undone along with the rest on rollback.
      SQL"DROP TABLE IF EXISTS #$analyses".executeUpdate()
      c.releaseSavepoint(save)
      1
    } catch {
      case _: Exception =>
        // Rolls back to the savepoint, discarding every delete and the drop above.
        c.rollback(save)
        0
    }
  }

  /**
   * Passes the id and job execution id to AnormStationUtilDao on a plain connection.
   */
  override def setExecutionId(id: Int, jobExecutionId: Int): Int = database.withConnection { implicit c =>
    AnormStationUtilDao.setQualitometerExecutionDate(id, jobExecutionId)
  }

  /**
   * The internal references of the contributor links, under the codebss column name that
   * QualitometerCode.parser reads.
   */
  override def getAllOldOrNewBssCodes(): Seq[QualitometerCode] = database.withConnection { implicit c =>
    // A qualitometer appears once per link that holds a reference, so ids can repeat.
    SQL"""select codequalitometre, referenceinterne codebss from lien_qualito_intervenants
          where referenceinterne is not null""".as(QualitometerCode.parser.*)
  }

  /**
   * The qualitometer of this code, else the one whose contributor link holds this internal
   * reference.
   */
  override def findStation(codeInterne: String, codebss: String): Option[Qualitometer] =
    database.withConnection { implicit c =>
      // Code matches get rank 0 and reference matches rank 1, and ordering by rank with limit 1
      // makes a code match win. Example: a code matching station A and a reference matching
      // station B gives A. Among several rows of the same rank the pick is not set. Both
      // comparisons ignore case.
      SQL"""select * from (
              select q.*, 0 rank from qualitometres q where UPPER(q.codebss) = UPPER($codebss)
              union
              select q.*, 1 rank from qualitometres q, lien_qualito_intervenants l
              where l.codequalitometre = q.codequalitometre and UPPER(l.referenceinterne) = UPPER($codeInterne)
            ) found order by rank limit 1""".as(Qualitometer.parser.singleOpt)
    }

  override def getInternalReferenceByIntervenant(codequalitometre: Int, codeintervenant: Int): Option[String] =
    database.withConnection { implicit c =>
      // limit 1 keeps singleOpt from failing when the pair has several links; the result is None
      // when there is none.
      SQL"""select referenceinterne from lien_qualito_intervenants
            where codequalitometre = $codequalitometre and codeintervenant = $codeintervenant limit 1"""
        .as(SqlParser.scalar[String].singleOpt)
    }
}
