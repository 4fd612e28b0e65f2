/*
 * Reads and writes piezometer rows in the piezometres table through Anorm on a Play Database. It
 * also reads and replaces the station link lists held by the injected link DAOs, always under the
 * PIEZOMETRY station type. Most operations come in pairs. The public method opens a connection or
 * transaction; the WC variant takes an implicit Connection so it can join a caller's transaction,
 * which is how insertWC and updateWC write the main row and its links in one unit. Reads assemble
 * a PiezometerWithLinks from the row plus every link list, while delete clears dependent tables,
 * per-station tables and the row under one savepoint.
 */
package fr.belrabex.daeau.piezometry.anorms

import java.sql.Connection
import java.util.{Date, Locale}

import javax.inject.{Inject, Singleton}
import anorm.JodaParameterMetaData._
import fr.belrabex.daeau.piezometry.domain.{PiezometerLinks, PiezometerWithLinks}
import fr.belrabex.daeau.piezometry.itf.{PiezometerDaeau, PiezometerLandmarkChange}
import fr.belrabex.daeau.piezometry.model._
import anorm._
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.links.accessibilities.StationAccessibilitiesDao
import fr.belrabex.daeau.station.links.altimetrySystem.StationAltimetrySystemDao
import fr.belrabex.daeau.station.links.aquifer.StationAquiferDao
import fr.belrabex.daeau.station.links.arrangements.StationArrangementDao
import fr.belrabex.daeau.station.links.casings.StationCasingDao
import fr.belrabex.daeau.station.links.contacts.StationContactsDao
import fr.belrabex.daeau.station.links.contributor.StationContributorDao
import fr.belrabex.daeau.station.links.despoliationMode.StationDespoliationModeDao
import fr.belrabex.daeau.station.links.functions.StationFunctionDao
import fr.belrabex.daeau.station.links.geo.StationGeoDataDao
import fr.belrabex.daeau.station.links.hydroEntity.StationHydroEntityDao
import fr.belrabex.daeau.station.links.landmark.StationLandmarkDao
import fr.belrabex.daeau.station.links.lithology.StationLithologyDao
import fr.belrabex.daeau.station.links.lithologicType.StationLithologicTypeDao
import fr.belrabex.daeau.station.links.locations.StationLocationDao
import fr.belrabex.daeau.station.links.measureMethod.StationMeasureMethodDao
import fr.belrabex.daeau.station.links.network.StationNetworkDao
import fr.belrabex.daeau.station.links.tempRef.StationTempRefDao
import fr.belrabex.daeau.station.links.usages.StationUsageDao
import fr.belrabex.daeau.station.links.watermass.StationWatermassDao
import fr.belrabex.daeau.station.links.work.StationWorkDao
import fr.belrabex.daeau.station.model.StationLight
import fr.belrabex.utils.{AnormStationUtilDao, StationTypeUtil, StringUtil}
import org.joda.time.DateTime
import play.api.db.Database
import utils.AbstractDao

/**
 * Every dependency is an implicit constructor parameter, so the Database and each link DAO are
 * also in implicit scope inside every method. The parameter named PiezometerLandmarkChange shadows
 * the imported trait, so the call in updateLinksWC goes to the injected instance.
 */
@Singleton
class AnormPiezometerDaeau @Inject()()(implicit database: Database, stationWorkDao: StationWorkDao,
                                     stationContributorDao: StationContributorDao,
                                     stationAltimetrySystemDao: StationAltimetrySystemDao,
                                     stationLandmarkDao: StationLandmarkDao,
                                     stationNetworkDao: StationNetworkDao,
                                     stationMeasureMethodDao: StationMeasureMethodDao,
                                     stationDespoliationModeDao: StationDespoliationModeDao,
                                     stationWatermassDao: StationWatermassDao, stationLithologyDao: StationLithologyDao,
                                     stationLithologicTypeDao: StationLithologicTypeDao,
                                     stationCasingDao: StationCasingDao, stationFunctionDao: StationFunctionDao,
                                     stationUsageDao: StationUsageDao, stationArrangementDao: StationArrangementDao,
                                     stationAccessibilitiesDao: StationAccessibilitiesDao, stationGeoDataDao: StationGeoDataDao,
                                     stationContactsDao: StationContactsDao, stationLocationDao: StationLocationDao,
                                     stationAquiferDao: StationAquiferDao, stationHydroEntityDao: StationHydroEntityDao,
                                     stationTempRefDao: StationTempRefDao,
                                     PiezometerLandmarkChange: PiezometerLandmarkChange) extends PiezometerDaeau {
  /**
   * The connection is held only while findWC runs and is released when the block returns.
   */
  override def find(bss: String): Option[Piezometer] = database.withConnection { implicit  c => findWC(bss) }

  override def findWC(bss: String)(implicit c: Connection): Option[Piezometer] = {
    // Both the column and the argument are upper-cased, so "abc" finds a stored "ABC". singleOpt
    // gives None when no row matches and throws if several rows share the code.
    SQL("SELECT * FROM piezometres WHERE UPPER(codebss)={codebss}").on("codebss" -> bss.toUpperCase).as(Piezometer.parser.singleOpt)
  }

  override def find(id: Int): Option[Piezometer] = database.withConnection { implicit  c => findWC(id) }

  override def findWC(id: Int)(implicit c: Connection): Option[Piezometer] = {
    // The query text comes from AbstractDao.findBy, and the id is bound under the key column's
    // name. As in the BSS lookup, more than one matching row makes singleOpt throw.
    SQL(AbstractDao.findBy("piezometres", "codepiezometre")).on("codepiezometre" -> id).as(Piezometer.parser.singleOpt)
  }

  /**
   * A transaction, not a bare connection, so the row read and all the link reads share one
   * connection.
   */
  override def getWithLinks(id: Int): Option[PiezometerWithLinks] = database.withTransaction { implicit  c => getWithLinksWC(id) }

  override def getWithLinksWC(id: Int)(implicit  c: Connection): Option[PiezometerWithLinks] = {
    // Link tables are read only when the row exists; otherwise the result is None without further
    // queries.
    findWC(id).map(piezo => getPiezoWithLinks(piezo))
  }

  override def getWithLinks(bss: String): Option[PiezometerWithLinks] = database.withTransaction { implicit  c => getWithLinksWC(bss) }

  override def getWithLinksWC(bss: String)(implicit  c: Connection): Option[PiezometerWithLinks] = {
    // Same as the id variant, but the row is found by case-insensitive BSS code through findWC.
    findWC(bss).map(piezo => {
      getPiezoWithLinks(piezo)
    })
  }

  /**
   * Each link field is Some of the list read for this id, so an empty link table still comes back
   * as Some(empty) rather than None. The work link is an Option turned into a Seq of zero or one
   * element, and the last field is never loaded here, so it stays None.
   */
  private def getPiezoWithLinks(piezo: Piezometer)(implicit c: Connection) = {
    new PiezometerWithLinks(piezo, PiezometerLinks(piezo.id,
      Some(stationWorkDao.getWorkLinkWC(StationTypeUtil.PIEZOMETRY, piezo.id).toSeq),
      Some(stationContributorDao.getContributorLinksWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationAltimetrySystemDao.getAltimetrySystemsWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationLandmarkDao.getLandmarksWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationNetworkDao.getNetworksWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationMeasureMethodDao.getMeasureMethodsWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationDespoliationModeDao.getDespoliationModesWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationWatermassDao.getWatermassesWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationLithologyDao.getLithologiesWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationLithologicTypeDao.getLithologicTypesWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationCasingDao.getCasingsWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationFunctionDao.getFunctionsWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationUsageDao.getUsagesWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationArrangementDao.getArrangementsWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationAccessibilitiesDao.getAccessibilitiesWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationGeoDataDao.getGeoDataWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationContactsDao.getStationContacts(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationLocationDao.getLocationsWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationAquiferDao.getStationAquifersWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationHydroEntityDao.getHydroEntitiesWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      Some(stationTempRefDao.getTempRefsWC(StationTypeUtil.PIEZOMETRY, piezo.id)),
      None
    ))
  }

  /**
   * A piezometerIds of None means no filter; Some restricts the result to the listed ids.
   */
  override def getAllCodes(piezometerIds: Option[Seq[Int]] = None): Seq[PiezometerCode] = {
    database.withConnection { implicit  c =>
      // For Some(Seq(3, 5)) this yields a WHERE clause with the ids joined by StringUtil.inList;
      // for None it yields an empty string.
      val ids = piezometerIds.map(bassins => "WHERE codepiezometre IN (" + StringUtil.inList(bassins) + ")").getOrElse("")
      // This catches a filter that was given but is empty. For Some(Seq()), ids is non-empty text
      // while exists(!_.isEmpty) is false, so the method returns no rows instead of sending an
      // empty IN list.
      if (!ids.isEmpty && !piezometerIds.exists(!_.isEmpty))
        Seq()
      else {
        // The #$ form splices the clause as raw text rather than binding it, so the ids end up
        // inside the SQL string.
        SQL"SELECT codepiezometre, codebss FROM piezometres #${ids}".as(PiezometerCode.parser.*)
      }
    }
  }

  /**
   * All ids, in no guaranteed order.
   */
  override def getIds(): Seq[Int] = database.withConnection { implicit  c =>
    SQL("SELECT codepiezometre FROM piezometres").as(SqlParser.scalar[Int].*)
  }


  /**
   * The town code is bound as a parameter, and the match is exact.
   */
  override def getCodesFromCity(townCode: String): Seq[PiezometerCode] = database.withConnection { implicit  c =>
    SQL"SELECT codepiezometre, codebss FROM piezometres WHERE codecommune = ${townCode}".as(PiezometerCode.parser.*)
  }

  /**
   * With queryParams None every row is returned in full, sorted by codebss. With params, an
   * optional free-text search and limit apply, and allowedStation narrows the rows: an empty list
   * gives no rows and None gives no narrowing.
   */
  def getAll(queryParams: Option[GetAllQueryParams] = None, allowedStation: Option[Seq[Int]] = None): Seq[Piezometer] = database.withConnection { implicit c =>
    queryParams match {
      case Some(params) =>
        // The columns are named with the p alias because the search branch joins communes as c. A
        // plain star would then also return commune columns, such as a second nom.
        val allCol = "p.codepiezometre, p.codebss, p.nom, p.codenature, p.datecreation, p.datefermeture, p.x, p.y, p.typeprojection, p.altitude, p.expressioncote, p.modegisement, p.commentaires, p.codecommune, p.codecontact, p.designation, p.typepointeau, p.codebassinversant, p.adresse, p.localisation, p.codepays, p.codequalitointer, p.codeetat, p.jobexecutionid, p.loginmaj, p.datemaj, p.nbtournees, p.codecommunedeclaration "
        // the search text is inlined in the query, so its quotes are doubled
        val request_search = params.search.map(_.replace("'", "''")).map(s => {
          // Town name and pattern both go through StringUtil.normalize, so both sides of LIKE get
          // the same treatment. The pattern is the search text wrapped in % wildcards.
          val search_commune = StringUtil.normalize("c.nom") + " LIKE " +  StringUtil.normalize("'%" + s + "%'")
          val search_nom = StringUtil.normalize("p.nom") + " LIKE " +  StringUtil.normalize("'%" + s + "%'")
          // The BSS code match ignores case on both sides.
          val search_code_bss = "LOWER(p.codebss) LIKE LOWER('%" + s +  "%')"
          // The id is compared as text, so a search of "12" matches ids 12, 312 and 1200.
          val search_id = "CAST(p.codepiezometre AS VARCHAR) LIKE '%" + s +  "%'"
          "LEFT JOIN communes c ON p.codecommune = c.codecommune WHERE " + search_commune + " OR " + search_nom + " OR " + search_code_bss + " OR " + search_id
        }).getOrElse("")
        // The limit is spliced raw and is empty when absent, leaving the query unbounded.
        val request_limit = params.limit.map(l => "LIMIT " + l).getOrElse("")
        allowedStation match {
          // An allowed list that is present but empty returns nothing without querying, which
          // avoids an empty IN list.
          case Some(ids) if ids.isEmpty =>
            Seq()
          case Some(ids) =>
            // The ids are bound as a list parameter. Filtering happens in the subquery, before the
            // search join and before the limit, so the limit counts only allowed rows.
            SQL"select #${allCol} from (select * from piezometres WHERE codepiezometre IN (${ids})) p #${request_search} ORDER BY p.codebss #${request_limit}".as(Piezometer.parser.*)
          case None =>
            // No allowed list, so the search and limit apply to the whole table.
            SQL"select #${allCol} from piezometres p #${request_search} ORDER BY p.codebss #${request_limit}".as(Piezometer.parser.*)
        }
      case None =>
        // In this branch allowedStation plays no part.
        SQL"select * from piezometres ORDER BY codebss".as(Piezometer.parser.*)
    }
  }

  /**
   * Returns every row, but only the id, the coordinates and the projection type.
   */
  def getAllWithGeoOutput(): Seq[PiezometerGeo] = database.withConnection { implicit  c =>
    SQL"select codepiezometre, x, y, typeprojection from piezometres".as(PiezometerGeo.parser.*)
  }

  def getAllWithGeoOutputByIds(ids: Seq[Int]): Seq[PiezometerGeo] = {
    // An empty id list returns at once, with no connection and no empty IN list.
    if (ids.isEmpty)   {
      Seq()
    } else {
      database.withConnection { implicit c =>
        SQL"""select codepiezometre, x, y, typeprojection from piezometres where codepiezometre in (${ids})""".as(PiezometerGeo.parser.*)
      }
    }
  }

  /**
   * Full rows for the given ids, in no guaranteed order; an empty list returns at once without a
   * query.
   */
  def getAll(ids: Seq[Int]): Seq[Piezometer] = {
    if (ids.isEmpty)   {
      Seq()
    } else {
      database.withConnection { implicit c =>
        SQL"""select * from piezometres where codepiezometre in (${ids})""".as(Piezometer.parser.*)
      }
    }
  }

  /**
   * Runs in one transaction, so the main row and its links are committed or rolled back together.
   */
  override def insert(piezometer: PiezometerWithLinks, user: String): Option[(Int, Double)] = database.withTransaction { implicit  c =>
    insertWC(piezometer, user)
  }

  def insertWC(piezometer: PiezometerWithLinks, user: String)(implicit c: Connection): Option[(Int, Double)] = {
    // The new id is the current maximum plus one, or 1 on an empty table; with a maximum of 41 it
    // is 42. It is read as a Double, which is why the returned id is a Double, and any id already
    // in the input is ignored.
    val id = SQL("SELECT coalesce(max(codepiezometre)+1, 1) FROM piezometres").as(SqlParser.scalar[Double].single)
    // The update date is the time of insertion, not a value taken from the input.
    val majDate: Date = new DateTime().toDate
    // The creation and close dates are Joda DateTimes converted to java.util.Date for binding.
    // codecontact is not among the inserted columns; only updateWC and the contact updates write
    // it.
    val result = SQL(AbstractDao.getStringInsert("piezometres", List("codepiezometre", "codebss", "nom", "codenature", "datecreation", "datefermeture", "x", "y",
      "typeprojection", "altitude", "expressioncote", "modegisement", "commentaires", "codecommune", "designation", "typepointeau",
      "codebassinversant", "adresse", "localisation", "codepays", "codequalitointer", "codeetat", "jobexecutionid", "loginmaj",
      "datemaj", "nbtournees", "codecommunedeclaration"))).on(
        "codepiezometre" -> id,
        "codebss" -> piezometer.code,
        "nom" -> piezometer.name,
        "codenature" -> piezometer.nature,
        "datecreation" -> piezometer.creation.map(_.toDate),
        "datefermeture" -> piezometer.close.map(_.toDate),
        "x" -> piezometer.x,
        "y" -> piezometer.y,
        "typeprojection" -> piezometer.projection,
        "altitude" -> piezometer.altitude,
        "expressioncote" -> piezometer.cote,
        "modegisement" -> piezometer.fieldMode,
        "commentaires" -> piezometer.comment,
        "codecommune" -> piezometer.townCode,
        "designation" -> piezometer.designation,
        "typepointeau" -> piezometer.waterSourceType,
        "codebassinversant" -> piezometer.watershedCode,
        "adresse" -> piezometer.address,
        "localisation" -> piezometer.localization,
        "codepays" -> piezometer.countryCode,
        "codequalitointer" -> piezometer.qualitointerCode,
        "codeetat" -> piezometer.stateCode,
        "jobexecutionid" -> piezometer.jobExecutionId,
        "loginmaj" -> piezometer.updateLogin,
        "datemaj" -> majDate,
        "nbtournees" -> piezometer.previsionalVisitNumber,
        "codecommunedeclaration" -> piezometer.declarationTownCode).executeUpdate()

    // The copy carries the generated id, so the links are written against the new row rather than
    // any id the input held.
    val linkResults = updateLinksWC(piezometer.copy(id = Some(id.toInt)).getLinks, user)
    // The count is the inserted rows plus the link count from updateLinksWC. The result is always
    // Some, which getOrCreateWithCode relies on.
    Some((result + linkResults, id))
  }

  /**
   * Row and links are updated in one transaction.
   */
  override def update(piezometer: PiezometerWithLinks, user: String): Int = database.withTransaction { implicit  c =>
    updateWC(piezometer, user)
  }

  override def updateWC(piezometer: PiezometerWithLinks, user: String)(implicit  c: Connection): Int = {
    // The update date is always the current time, whatever the input holds.
    val majDate: Date = new DateTime().toDate
      // Every column except codepiezometre and codebss is rewritten, so the BSS code cannot change
      // here, and a field that is None is stored as NULL. The result is the rows updated plus the
      // link count.
      SQL"""UPDATE piezometres SET
           nom = ${piezometer.name},
           codenature = ${piezometer.nature},
           datecreation = ${piezometer.creation.map(_.toDate)},
           datefermeture = ${piezometer.close.map(_.toDate)},
           x = ${piezometer.x},
           y = ${piezometer.y},
           typeprojection = ${piezometer.projection},
           altitude = ${piezometer.altitude},
           expressioncote = ${piezometer.cote},
           modegisement = ${piezometer.fieldMode},
           commentaires = ${piezometer.comment},
           codecommune = ${piezometer.townCode},
           codecontact = ${piezometer.contactCode},
           designation = ${piezometer.designation},
           typepointeau = ${piezometer.waterSourceType},
           codebassinversant = ${piezometer.watershedCode},
           adresse = ${piezometer.address},
           localisation = ${piezometer.localization},
           codepays = ${piezometer.countryCode},
           codequalitointer = ${piezometer.qualitointerCode},
           jobexecutionid = ${piezometer.jobExecutionId},
           codeetat = ${piezometer.stateCode},
           loginmaj = ${piezometer.updateLogin},
           datemaj = ${majDate},
           nbtournees = ${piezometer.previsionalVisitNumber},
           codecommunedeclaration = ${piezometer.declarationTownCode}
        WHERE codepiezometre = ${piezometer.id}""".executeUpdate() +
      updateLinksWC(piezometer.getLinks, user)
  }

  /**
   * A transaction, so all the link writes commit or roll back together.
   */
  override def updateLinks(piezo: PiezometerLinks, user: String): Int = database.withTransaction { implicit c =>
    updateLinksWC(piezo, user)
  }

  /**
   * A link list that is None leaves that link table alone, while Some is passed to its DAO setter,
   * and for the work link only the first element is written. Landmarks and altimetry systems run
   * first because their setters also report whether anything changed. The result is the sum of
   * every setter's count, with landmarks and altimetry systems counting 0 when absent.
   */
  override def updateLinksWC(piezo: PiezometerLinks, user: String)(implicit c: Connection): Int = {
    val landmarks: Option[(Int, Boolean)] = piezo.link_landmarks.map(landmarks => stationLandmarkDao.setLandmarksWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, landmarks))
    // An absent landmark list counts as 0 written.
    val landmarks_sum = landmarks.map(_._1).getOrElse(0)
    // An absent landmark list counts as unchanged.
    val landmarks_updated = landmarks.map(_._2).getOrElse(false)

    val sys_altis: Option[(Int, Boolean)] = piezo.link_altimetrySystems.map(sysAltis => stationAltimetrySystemDao.setAltimetrySystemsWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, sysAltis))
    val sys_altis_sum = sys_altis.map(_._1).getOrElse(0)
    // Same defaults for the altimetry systems: 0 written and unchanged when absent.
    val sys_altis_updated = sys_altis.map(_._2).getOrElse(false)
    // The landmark change is triggered only when at least one of the two lists changed and both
    // were supplied and non-empty. For example, changed landmarks with no altimetry list given
    // trigger nothing.
    if((landmarks_updated || sys_altis_updated) &&
      !piezo.link_landmarks.getOrElse(Seq()).isEmpty &&
      !piezo.link_altimetrySystems.getOrElse(Seq()).isEmpty)
      // Receives the whole link object and the user; its return value is not counted in the
      // result.
      PiezometerLandmarkChange.changeLandmark(piezo, user)

    (Seq(
      piezo.link_work.map(work => stationWorkDao.setWorkLinkWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, work.headOption)),
      piezo.link_contributors.map(contributors => stationContributorDao.setContributorLinksWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, contributors)),
      piezo.link_networks.map(networks => stationNetworkDao.setNetworksWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, networks)),
      piezo.link_measureMethod.map(measureMethod => stationMeasureMethodDao.setMeasureMethodsWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, measureMethod)),
      piezo.link_despoliationModes.map(despoliationModes => stationDespoliationModeDao.setDespoliationModesWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, despoliationModes)),
      piezo.link_watermasses.map(watermass => stationWatermassDao.setWatermassesWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, watermass)),
      piezo.link_lithology.map(lithology => stationLithologyDao.setLithologiesWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, lithology)),
      piezo.link_lithologicType.map(lithologicType => stationLithologicTypeDao.setLithologicTypesWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, lithologicType)),
      piezo.link_casings.map(casings => stationCasingDao.setCasingsWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, casings)),
      piezo.link_functions.map(functions => stationFunctionDao.setFunctionsWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, functions)),
      piezo.link_usages.map(usages => stationUsageDao.setUsagesWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, usages)),
      piezo.link_arrangements.map(arrangements => stationArrangementDao.setArrangementsWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, arrangements)),
      piezo.link_accessibilities.map(accessibilities => stationAccessibilitiesDao.setAccessibilitiesWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, accessibilities)),
      piezo.link_geo.map(geo => stationGeoDataDao.setGeoDataWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, geo)),
      piezo.link_contacts.map(contacts => stationContactsDao.setStationContactsWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, contacts)),
      piezo.link_locations.map(locations => stationLocationDao.setLocationsWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, locations)),
      piezo.link_aquifers.map(aquifers => stationAquiferDao.setStationAquifersWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, aquifers)),
      piezo.link_hydroEntity.map(hydroEntity => stationHydroEntityDao.setHydroEntitiesWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, hydroEntity)),
      piezo.link_tempRefs.map(tempRefs => stationTempRefDao.setTempRefsWC(StationTypeUtil.PIEZOMETRY, piezo.idStation, tempRefs))
    ).flatten.sum + landmarks_sum + sys_altis_sum)
  }

  /**
   * The savepoint taken first lets the catch undo every statement in the method at once. The
   * result is 1 when all statements ran and 0 when any threw; it is not a row count.
   */
  override def delete(id: Int, code: String): Int = database.withTransaction { implicit  c =>
    val save = c.setSavepoint()
    try {
      // deleteAll binds each value as text
      val bss = code
      // Tables keyed by BSS code receive the code, and the rest receive the numeric id as text.
      val idStr = id.toString

      // Each entry maps a table to the column and value pairs that select its rows. Some entries
      // pair the id with fixed values, such as a site type or station type, and dependent rows are
      // removed before the main row.
      AbstractDao.deleteAll(Seq("Suivi_Aep" -> Seq(("identifiant", bss)), "Evenements" -> Seq(("CodePiezometre", idStr)),
        "PIEZOMETRES_PREVISIONS" -> Seq(("CodePiezo", idStr)), "Intervenants_Liste_Piezo" -> Seq(("CodePiezometre", idStr)),
        "Lien_Piezo_Entite_Hydro" -> Seq(("CodePiezometre", idStr)), "Lien_Piezo_Aquifere" -> Seq(("CodePiezometre", idStr)),
        "LIEN_PIEZO_MASSE_EAU" -> Seq(("CodePiezometre", idStr)), "Lien_Piezo_Intervenants" -> Seq(("CodePiezometre", idStr)),
        "Lien_Piezo_Lithologies" -> Seq(("CodePiezometre", idStr)), "Lien_Piezo_Reseaux" -> Seq(("CodePiezometre", idStr)),
        "Lien_Piezo_Type_Lithologique" -> Seq(("CodePiezometre", idStr)), "Modes_Mesures" -> Seq(("CodePiezometre", idStr)),
        "OUVRAGES_PIEZO" -> Seq(("CodePiezometre", idStr)), "TUBAGES_PIEZO" -> Seq(("CodePiezometre", idStr)),
        "LIEN_PIEZO_FONCTIONS" -> Seq(("CodePiezometre", idStr)), "LIEN_PIEZO_USAGES" -> Seq(("CodePiezometre", idStr)),
        "LIEN_PIEZO_DEPOUILLEMENTS" -> Seq(("CodePiezometre", idStr)), "LIEN_PIEZO_ACCESSIBILITES" -> Seq(("CodePiezometre", idStr)),
        "LIEN_PIEZO_AMENAGEMENTS" -> Seq(("CodePiezometre", idStr)), "Piezometres_Info_Geo" -> Seq(("CodePiezometre", idStr)),
        "Piezometre_Photo" -> Seq(("CodePiezometre", idStr)), "Reperes" -> Seq(("CodePiezometre", idStr)),
        "Systemes_Altimetriques" -> Seq(("CodePiezometre", idStr)), "COURBES_REFERENCES" -> Seq(("CodePiezometre", idStr)),
        "PIEZOMETRE_LOCALISATIONS" -> Seq(("CodePiezometre", idStr)), "PIEZOMETRE_BULLETINS" -> Seq(("CodePiezometre", idStr)),
        "MAT_BATTERIES_SITUATIONS" -> Seq(("typeSite", "1"), ("codeSite", idStr)), "MAT_CAPTEURS_SITUATIONS" -> Seq(("typeSite", "1"), ("codeSite", idStr)),
        "MAT_CENTRALES_SITUATIONS" -> Seq(("typeSite", "1"), ("codeSite", idStr)), "MAT_DIVERS_SITUATIONS" -> Seq(("typeSite", "1"), ("codeSite", idStr)),
        "ADES_LISTE_PIEZOMETRES" -> Seq(("codebss", bss),("projet", "SIES")), "lien_stations" -> Seq(("idStation", bss)),
        "PIEZOMETRES_ECHELLES" -> Seq(("codebss", bss)), "utilisateurs_stations" -> Seq(("typestation", "PIEZO"),("identifiant", idStr),("modeselect", "SINGLE"))))

      // The per-station tables are named from the code and quoted through quoteTableName. IF
      // EXISTS means a station without one of these tables does not fail; for code "ab" the first
      // name is "pz_ab".
      SQL"DROP TABLE IF EXISTS #${quoteTableName("PZ_" + code)}".executeUpdate()
      SQL"DROP TABLE IF EXISTS #${quoteTableName("PZ_" + code + "_DATA")}".executeUpdate()
      SQL"DROP TABLE IF EXISTS #${quoteTableName("PZ_" + code + "_BRUTE")}".executeUpdate()
      SQL"DROP TABLE IF EXISTS #${quoteTableName("PIEZOMETRE_PRELEVEMENT_" + code)}".executeUpdate()
      SQL"DROP TABLE IF EXISTS #${quoteTableName("PIEZOMETRE_POMPAGE_" + code)}".executeUpdate()

      // The main row goes after its dependents.
      SQL"DELETE FROM piezometres WHERE codepiezometre = ${id}".executeUpdate()
      // Raw chronicles are keyed by the numeric id, not the code.
      SQL"DELETE FROM chroniques_brutes WHERE codepiezometre = ${id}".executeUpdate()

      // Reached only when every statement succeeded, which keeps the work inside the surrounding
      // transaction.
      c.releaseSavepoint(save)

      1
    } catch {
      // Any Exception, from the deletes or the drops, rolls back to the savepoint and is
      // swallowed; the caller sees only the 0.
      case ex: Exception => c.rollback(save)
        0
    }
  }

  /**
   * Lower-cases with Locale.ROOT so the result does not depend on the server's default locale.
   * Lower case matches PostgreSQL's folding of unquoted names. Inner double quotes are doubled and
   * the whole name is wrapped, so PZ_A"B becomes "pz_a""b".
   */
  private def quoteTableName(name: String): String =
    "\"" + name.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\""

  /**
   * The watershed code is compared as a Double, by exact equality.
   */
  override def getByWaterShed(waterShedCode: Double): Seq[Piezometer] = database.withConnection { implicit  c =>
    SQL"select * from piezometres where codebassinversant = ${waterShedCode}".as(Piezometer.parser.*)
  }

  /**
   * The contact change and the update-date stamp run in the same transaction. The count returned
   * is that of the UPDATE only.
   */
  override def updateContact(user: String, id: Int, contactCode: Option[Int]): Int = database.withTransaction { implicit c =>
    val result = SQL"""UPDATE piezometres
                    set codecontact = ${contactCode}
                    where codepiezometre = ${id}
            """.executeUpdate()
    AnormStationUtilDao.setPiezometerUpdateDate(id, user)
    result
  }

  /**
   * The PostgreSQL ~ operator treats each stored codebss as a regular expression tested against
   * the file name, so "X1_2020.csv" finds code "X1". Empty codes are excluded because an empty
   * pattern matches every name, and if several codes match, singleOpt throws.
   */
  override def getPiezometerIdByFileName(fileName: String): Option[Int] = database.withConnection { implicit  c =>
    SQL"""
          select codepiezometre
          from piezometres
          where ${fileName} ~ codebss
            and codebss != ''
       """.as(SqlParser.scalar[Int].singleOpt)
  }

  /**
   * Reads the internal reference of the contributor link whose contributor name, lower-cased,
   * equals the fixed value in the query. The WHERE test on intervenants drops rows without a
   * matching contributor, and more than one match makes singleOpt throw.
   */
  override def getInternalReference(id: Int): Option[String] = database.withConnection { implicit  c =>
    SQL"""
          select referenceinterne
          from lien_piezo_intervenants
              left join intervenants on intervenants.codeintervenant = lien_piezo_intervenants.codeintervenant
          where lower(intervenants.nom) = 'facebook' and codepiezometre=${id}
       """.as(SqlParser.scalar[String].singleOpt)
  }

  /**
   * Same filtering rules as getAll, returning only the light columns. Without queryParams the rows
   * come back unsorted.
   */
  override def getAllLight(queryParams: Option[GetAllQueryParams] = None, allowedStation: Option[Seq[Int]] = None): Seq[PiezometerLight] = database.withConnection { implicit c =>
    queryParams match {
      case Some(params) =>
        val allCol = "p.codepiezometre, p.codebss, p.nom, p.x, p.y, p.typeprojection, p.codecommune"
        // the search text is inlined in the query, so its quotes are doubled
        val request_search = params.search.map(_.replace("'", "''")).map(s => {
          // The same normalized LIKE tests as in getAll, on town name, name, BSS code and id as
          // text.
          val search_commune = StringUtil.normalize("c.nom") + " LIKE " +  StringUtil.normalize("'%" + s + "%'")
          val search_nom = StringUtil.normalize("p.nom") + " LIKE " +  StringUtil.normalize("'%" + s + "%'")
          val search_code_bss = "LOWER(p.codebss) LIKE LOWER('%" + s +  "%')"
          val search_id = "CAST(p.codepiezometre AS VARCHAR) LIKE '%" + s +  "%'"
          "LEFT JOIN communes c ON p.codecommune = c.codecommune WHERE " + search_commune + " OR " + search_nom + " OR " + search_code_bss + " OR " + search_id
        }).getOrElse("")
        // Spliced raw; when absent the query has no limit.
        val request_limit = params.limit.map(l => "LIMIT " + l).getOrElse("")

        allowedStation match {
          case Some(ids) =>
            // Present but empty means no station is allowed, so nothing is queried.
            if(ids.isEmpty) {
              Seq()
            } else {
              // The ids are bound as a list, and the search and limit apply only to the allowed
              // rows.
              SQL"""
                                select #$allCol
                                from (select * from piezometres where codepiezometre in ($ids)) p
                                #$request_search
                                ORDER BY p.codebss #$request_limit
                            """.as(PiezometerLight.parser.*)
            }
          case None =>
            // No allowed list, so the search runs over every piezometer.
            SQL"""
                             select #$allCol
                             from piezometres p #$request_search
                             ORDER BY p.codebss
                             #$request_limit
                        """.as(PiezometerLight.parser.*)
        }
      case None =>
        // Every row, with no ordering.
        SQL"SELECT codepiezometre, codebss, nom, x, y, typeprojection, codecommune from piezometres".as(PiezometerLight.parser.*)
    }
  }

  /**
   * A connection is taken even for an empty list, which then returns no rows without running a
   * query.
   */
  def getAllLight(ids: Seq[Int]): Seq[PiezometerLight] = database.withConnection { implicit c =>
    if (ids.isEmpty) Seq() else
      SQL"select codepiezometre, codebss, nom, x, y, typeprojection, codecommune from piezometres where codepiezometre in (${ids})".as(PiezometerLight.parser.*)
  }

  /**
   * Unlike getPiezometerListSpecific, both None and an empty list return every row here. The ids
   * are joined as raw text, the literal 'piezometry' fills the station-type column that
   * StationLight.parser reads, and getTownName is a database-side function.
   */
  override def getStationsLight(ids: Option[Seq[Int]]): Seq[StationLight] = database.withConnection { implicit c =>
    val request = if(ids.isDefined && ids.exists(_.nonEmpty)) " WHERE codepiezometre in (" + ids.get.mkString(",") + ")" else ""
    SQL"""
             select
                codepiezometre,
                'piezometry',
                codebss,
                nom,
                codecommune,
                getTownName(codecommune) commune,
                x,
                y,
                typeprojection
             from piezometres #$request
           """.as(StationLight.parser.*)
  }

  /**
   * Some(empty) returns nothing, while None returns every row.
   */
  override def getPiezometerListSpecific(ids: Option[Seq[Int]]): Seq[PiezometerListSpecific] = database.withConnection { implicit c =>
    if(ids.isDefined && ids.exists(_.isEmpty)) {
      Seq()
    } else {
      // Present ids are joined as raw text into the WHERE clause.
      val request = if(ids.isDefined) " WHERE p.codepiezometre in (" + ids.get.mkString(",") + ")" else ""
      // internalRef joins, with commas, the references of contributor links active now: those
      // whose start is null or past and whose end is null or not yet reached. It is NULL for a
      // piezometer without such a link.
      SQL"""
                select p.codepiezometre,
                       codebss,
                       nom,
                       x,
                       y,
                       typeprojection,
                       codecommune,
                       datecreation,
                       datefermeture,
                       codenature,
                       jobexecutionid,
                       lienPiezoInt.internalRef
                from piezometres p
                         left join (select STRING_AGG(referenceinterne, ',') internalRef, codepiezometre
                                    from lien_piezo_intervenants
                                    where (datedebut is null or datedebut < now())
                                      and (datefin is null or datefin >= now())
                                    group by codepiezometre) lienPiezoInt
                                   on (lienPiezoInt.codepiezometre = p.codepiezometre)
                #$request
            """.as(PiezometerListSpecific.parser.*)
    }
  }

  /**
   * Tries the code upper-cased, then lower-cased, and inserts only when neither finds a row. The
   * insert holds just the code and name and runs in its own transaction through insert. It always
   * returns Some, so .get gives the tuple, whose Double id is truncated to Int.
   */
  override def getOrCreateWithCode(bss: String, name: String, user: String): Int = database.withConnection { implicit c =>
    findWC(bss.toUpperCase()) match {
      case Some(piezo) =>
        piezo.id
      case None =>
        findWC(bss.toLowerCase) match {
          case Some(piezo) =>
            piezo.id
          case None =>
            insert(PiezometerWithLinks(
              code = Some(bss),
              id = None,
              name = Some(name)
            ), user).get._2.toInt
        }
    }
  }

  /**
   * Same pattern as updateContact: coordinates and update date change in one transaction, and only
   * the UPDATE count is returned.
   */
  override def updateLocalisation(user: String, id: Int, x: Double, y: Double, projection: Int): Int = database.withTransaction { implicit  c =>
    val result = SQL"""UPDATE piezometres set
             x = ${x},
             y = ${y},
             typeprojection = ${projection}
             where codepiezometre = ${id}
            """.executeUpdate()
    AnormStationUtilDao.setPiezometerUpdateDate(id, user)
    result
  }

  override def findPiezoByBssOrNewBss(bss: String, bssid: String): Option[Piezometer] = database.withConnection { implicit c =>
    findPiezoByBssOrNewBssWC(bss, bssid)
  }

  /**
   * Unions three lookups: by bss or its part before the first "/", by bssid or its part before the
   * first "/", and by a contributor link whose internal reference matches bssid. For "ABC/1" the
   * prefix tried is "ABC"; a string without "/" is used whole. LIMIT 1 applies to the whole union,
   * so singleOpt sees at most one row, and which row wins is not ordered. The inner = subquery
   * fails if more than one link matches.
   */
  override def findPiezoByBssOrNewBssWC(bss: String, bssid: String)(implicit c: Connection): Option[Piezometer] = {
    SQL"""SELECT * FROM piezometres WHERE UPPER(codebss)= UPPER(${bss})
             or UPPER(codebss)=upper( ${bss.split("/")(0)} )
             union SELECT * FROM piezometres p1 WHERE UPPER(codebss)= UPPER(${bssid})
             or UPPER(codebss)=upper( ${bssid.split("/")(0)} )
             union  select * from piezometres p2   where codepiezometre  =
                                (SELECT codepiezometre FROM lien_piezo_intervenants lpi
 														where upper( referenceinterne) =upper( ${bssid})
 														or upper( referenceinterne ) = upper( ${bssid.split("/")(0)} ) )
                    limit 1
 														"""
      .as(Piezometer.parser.singleOpt)
  }

  /**
   * Aliasing referenceinterne as codebss lets PiezometerCode.parser read links as code pairs;
   * links without a reference are skipped.
   */
  override def getAllOldOrNewBssCodes(): Seq[PiezometerCode] = database.withConnection { implicit  c =>
    SQL"select lp.codepiezometre, lp.referenceinterne codebss from lien_piezo_intervenants lp where lp.referenceinterne is not null"
      .as(PiezometerCode.parser.*)
  }

  override def updateLocalisationAndAdress(id: Int, local: String, adres: String): Int = database.withTransaction { implicit  c =>
    updateLocalisationAndAdressWC(id, local, adres)
  }

  /**
   * Only these two columns change; the update date is not touched.
   */
  override def updateLocalisationAndAdressWC(id: Int, local: String, adres: String)(implicit  c: Connection): Int = {
    SQL"""UPDATE piezometres set
             localisation = ${local},
             adresse = ${adres}
             where codepiezometre = ${id}
            """.executeUpdate()
  }

  /**
   * Unlike the other updateContact, this one does not stamp the update date.
   */
  override def updateContact(idPiezo: Int, idContact: Int): Int = database.withTransaction { implicit  c =>
    SQL"""UPDATE piezometres set
             codecontact = ${idContact}
             where codepiezometre = ${idPiezo}
            """.executeUpdate()
  }

  /**
   * Changes only the planned visit count and returns the number of rows updated.
   */
  override def setNbTourneees(id: Int, nb: Int): Int = database.withTransaction { implicit c =>
    SQL"""UPDATE piezometres set
             nbtournees = ${nb}
             where codepiezometre = ${id}
            """.executeUpdate()
  }

  /**
   * Map from id to close date, for the ids that have one.
   */
  override def getCloseDates(idPiezos: Seq[Int]): Map[Int, DateTime] = database.withConnection { implicit c =>
    getCloseDatesWC(idPiezos)
  }

  override def getCloseDatesWC(idPiezos: Seq[Int])(implicit c: Connection): Map[Int, DateTime] = {
    // An empty list returns an empty map without a query, which also avoids an empty IN list.
    if(idPiezos.isEmpty) {
      Map()
    } else {
      // Columns are read by position: 1 is the id and 2 is the close date.
      val parser = SqlParser.int(1) ~ SqlParser.get[DateTime](2)
      // The ids are joined as raw text, for example "(4,7)".
      val list = "(" + idPiezos.mkString(",") + ")"
      // Rows with a null close date are excluded, so every map entry carries a date and ids
      // without one are absent.
      val result = SQL"SELECT codepiezometre, datefermeture FROM piezometres WHERE datefermeture is not null and codepiezometre IN #${list}".as(parser.*)
      Map(result.map { case a ~ b => a -> b }: _*)
    }
  }

  /**
   * Unlike findWC, the code is matched case-sensitively, and only the first row is taken, with no
   * ordering.
   */
  override def getPiezometerScaleByBSS(bss: String) : Option[PiezometerScale] =  database.withTransaction { implicit c =>
    SQL"select * from piezometres_echelles where codebss = ${bss} LIMIT 1".as(PiezometerScale.parser.singleOpt)
  }

}
