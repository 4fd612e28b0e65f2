/*
 * Reads and writes links between stations of different types, stored in lien_stations, where a
 * link may be recorded in either direction. Reads turn each link so that the queried station is on
 * the left. They then resolve both ends against the per-type station tables to build
 * StationLinkDetailed rows with ids, names, location and per-type counts; getDeeper goes one hop
 * further. Writes insert a link, delete a link in both directions, or replace all of a station's
 * links inside a transaction. Methods without the WC suffix open their own connection, while the
 * WC variants take an implicit Connection so callers can combine them.
 */
package fr.belrabex.daeau.station.links.stationlink

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.hydrometry.domain.HydrologicalEvent
import fr.belrabex.daeau.installation.domain.InstallationEvent
import fr.belrabex.daeau.piezometry.itf.PiezometryEventDao
import fr.belrabex.daeau.piezometry.model.PiezometryEvent
import fr.belrabex.daeau.pluviometry.itf.PluviometryEventDao
import fr.belrabex.daeau.pluviometry.model.PluviometryEvent
import fr.belrabex.daeau.production_unit.domain.ProductionUnitEvent
import fr.belrabex.daeau.quality.domain.output.QualitometerEventOutput
import fr.belrabex.daeau.quality.itf.QualitometerEventDao
import fr.belrabex.utils.StationTypeUtil._
import fr.belrabex.utils.{StationTypeUtil, StringUtil}
import javax.inject.Inject
import play.api.db.Database
import utils.AbstractDao

/**
 * The three injected event DAOs are used only by getStationEvents; the implicit Database supplies
 * every connection or transaction opened here.
 */
class AnormStationLinkDao @Inject()(implicit database : Database,
                                    qualitometerEventDao: QualitometerEventDao,
                                    piezometryEventDao: PiezometryEventDao,
                                    pluviometryEventDao: PluviometryEventDao) extends StationLinkDao {

  /**
   * The connection is held only while getWC runs; Anorm's parser builds the whole result list, so
   * it stays usable after the connection closes.
   */
  override def get(code: String, stationType: Long): Seq[StationLinkDetailed] = {
    database.withConnection { implicit c =>
      getWC(code, stationType)
    }
  }

  override def getDeeper(code: String, stationType: Long): Seq[StationLinkDetailed] = {
    database.withConnection { implicit c =>
      getDeeperWC(code, stationType)
    }
  }

  /**
   * Collects the station's direct links, then the direct links of each linked station, passing
   * each second-hop link to the StationLinkDetailed constructor together with the first direct
   * link. Results whose two ends have the same code and type are dropped before the direct links
   * are added back.
   */
  override def getDeeperWC(code: String, stationType: Long) (implicit c : Connection): Seq[StationLinkDetailed] = {
    val mainStationLinks = getWC(code, stationType)

    // With no direct links the flatMap produces nothing, so mainStationLinks.head is never
    // evaluated on an empty Seq.
    val allLinks = (mainStationLinks.flatMap(link => getWC(link.stationLinkedCode, link.stationLinkedType))
      .map(link => new StationLinkDetailed(mainStationLinks.head, link))
      .filter(link => link.code != link.stationLinkedCode || link.stationType != link.stationLinkedType) ++ mainStationLinks)

    // Duplicates are grouped on the four fields joined into one string, keeping the first of each
    // group; groupBy gives no ordering, so the output order is unspecified.
    val distinctLinks = allLinks.groupBy(link => link.code + link.stationType + link.stationLinkedCode + link.stationLinkedType).map(_._2.head)

    // Each result gets the number of distinct links that share its linked type, for example two
    // links to type 3 and one to type 1 give counts 2, 2 and 1.
    distinctLinks.map(link => {
      new StationLinkDetailed(link, distinctLinks.count(l => l.stationLinkedType == link.stationLinkedType))
    }).toSeq
  }

  override def getWC(code: String, stationType: Long)
         (implicit c: Connection) : Seq[StationLinkDetailed] = {
    // The upper-cased code is appended to every IN list below, so no list is ever empty, and the
    // queried station can be found in its own table and in the tables checked for same-code links.
    val upperCode : String = code.toUpperCase
    // The second branch swaps the columns, so every row has the queried station on the left
    // whichever direction was stored; the code match here is case-sensitive, unlike the lookups
    // that follow.
    val links = SQL"""
                select distinct typestation, idstation, typestationliee, idstationliee, typelien
                    from lien_stations where (idstation = $code AND typestation = $stationType)
                union
                select distinct typestationliee, idstationliee, typestation, idstation, typelien
                    from lien_stations where (idstationliee = $code AND typestationliee = $stationType)
            """.as(StationLink.parser.*)

    // One buffer per linked type collects the upper-cased linked codes; the buffers also feed
    // getCount, and the same-code step below appends to three of them.
    val piezosCodes = collection.mutable.ListBuffer[String]()
    val qualitosCodes = collection.mutable.ListBuffer[String]()
    val hydrosCodes = collection.mutable.ListBuffer[String]()
    val pluviosCodes = collection.mutable.ListBuffer[String]()
    val upCodes = collection.mutable.ListBuffer[String]()
    val udiCodes = collection.mutable.ListBuffer[String]()
    val installationsCodes = collection.mutable.ListBuffer[String]()
    val resourcesCodes = collection.mutable.ListBuffer[String]()

    // A linked type outside 1 to 7 and 9, including 8, matches no case and raises a MatchError.
    links.foreach(link => {
      link.stationLinkedType.toInt match {
        case 1 => piezosCodes += link.stationLinkedCode.toUpperCase
        case 2 => pluviosCodes += link.stationLinkedCode.toUpperCase
        case 3 => qualitosCodes += link.stationLinkedCode.toUpperCase
        case 4 => hydrosCodes += link.stationLinkedCode.toUpperCase
        case 5 => upCodes += link.stationLinkedCode.toUpperCase
        case 6 => udiCodes += link.stationLinkedCode.toUpperCase
        case 7 => installationsCodes += link.stationLinkedCode.toUpperCase
        case 9 => resourcesCodes += link.stationLinkedCode.toUpperCase
      }
    })

    // The code lists are bound as multi-value parameters in the queries
    val piezos = SQL"""SELECT codepiezometre, codebss, nom, x, y, typeprojection::double precision, gettownname(codecommune) city FROM piezometres WHERE UPPER(codebss) IN (${(piezosCodes.take(100) :+ upperCode).toList})""".
                    as(StationDetail.parser.*)
    // As in each query here, at most the first 100 collected codes are sent, matching the per-type
    // cap applied to links later; both sides of the IN comparison are upper-cased.
    val pluvios = SQL"""SELECT codepluviometre, identifiant, nom, x, y, typeprojection::double precision, gettownname(codecommune) city FROM pluviometres WHERE UPPER(identifiant) IN (${(pluviosCodes.take(100) :+ upperCode).toList})""".
                    as(StationDetail.parser.*)
    // The id column is cast to integer so that this table's rows fit the shared StationDetail
    // parser.
    val qualitos = SQL"""SELECT CAST(codequalitometre AS INTEGER), codebss, nom, x, y, typeprojection, gettownname(codecommune) city FROM qualitometres WHERE UPPER(codebss) IN (${(qualitosCodes.take(100) :+ upperCode).toList})""".
                    as(StationDetail.parser.*)
    val hydros = SQL"""SELECT CAST(codestation AS INTEGER), codehydro, nom, x, y, typeprojection, gettownname(codecommune) city FROM stations_hydro WHERE UPPER(codehydro) IN (${(hydrosCodes.take(100) :+ upperCode).toList})""".
                    as(StationDetail.parser.*)
    val up = SQL"""SELECT codeinstallation, identifiant, nom, x::double precision, y::double precision, typeprojection::double precision, gettownname(codecommune) city FROM aep_unites_prod WHERE UPPER(identifiant) IN (${(upCodes.take(100) :+ upperCode).toList})""".
                    as(StationDetail.parser.*)
    // Typed nulls stand in for coordinates, projection and city, so these rows still fit the
    // shared parser while carrying no location.
    val udi = SQL"""SELECT codeinstallation, identifiant, nom, null::double precision x, null::double precision y, null::double precision typeprojection, null::text city FROM aep_udi WHERE UPPER(identifiant) IN (${(udiCodes.take(100) :+ upperCode).toList})""".
                    as(StationDetail.parser.*)
    val inst = SQL"""SELECT codeinstallation, identifiant, nom, x, y, typeprojection, gettownname(codecommune) city FROM aep_installations WHERE UPPER(identifiant) IN (${(installationsCodes.take(100) :+ upperCode).toList})""".
                    as(StationDetail.parser.*)
    val resources = SQL"""SELECT id, code, nom, null x, null::double precision x, null::double precision y, null::double precision typeprojection, null::text city FROM ressources WHERE UPPER(code) IN (${(resourcesCodes.take(100) :+ upperCode).toList})""".
                    as(StationDetail.parser.*)

    // Maps a type number to its query result; an unknown type throws, which also makes the station
    // lookup below fail for an unsupported stationType.
    def getList(st : Int): Seq[StationDetail] = st match {
      case 1 => piezos
      case 2 => pluvios
      case 3 => qualitos
      case 4 => hydros
      case 5 => up
      case 6 => udi
      case 7 => inst
      case 9 => resources
      case _ => throw new Exception("Unknown stationType : " + st)
    }

    // Counts every collected code rather than the capped 100; for example, 150 links of type 1
    // yield only 100 rows, but each reports countType 150.
    def getCount(st : Int): Int = st match {
      case 1 => piezosCodes.length
      case 2 => pluviosCodes.length
      case 3 => qualitosCodes.length
      case 4 => hydrosCodes.length
      case 5 => upCodes.length
      case 6 => udiCodes.length
      case 7 => installationsCodes.length
      case 9 => resourcesCodes.length
    }

    // The queried station itself is matched ignoring case; if it is not found, every branch below
    // yields None, so the result is empty.
    val station = getList(stationType.toInt).find(station => code.equalsIgnoreCase(station.code))

    // Link the station to the stations of another type (piezometry, quality, installation) having the same code.
    val sameCodeLinks = Seq((if (stationType.toInt != 1) {
      // Checks for a piezometer whose codebss equals this code, ignoring case. This is skipped
      // when the station is itself a piezometer, and it needs both that piezometer and the station
      // to exist.
      val link = StationLink(code, stationType, code, 1L, None)

      val stationLinked = getList(link.stationLinkedType.toInt).find(station => link.stationLinkedCode.equalsIgnoreCase(station.code))
      if (station.isDefined && stationLinked.isDefined) {
        if (station.isDefined && stationLinked.isDefined) {
          // The code is appended before its length is read, so countType counts this implicit
          // link; getCount reads the same buffer, so the explicit type 1 links built later include
          // it in their count too.
          piezosCodes += code
          Some(StationLinkDetailed(
            code, stationType, station.get.id, station.get.name,
            code, 1L,
            stationLinked.get.id, stationLinked.get.name,
            linkType = None, typeName = StationTypeUtil.StationTypeName(1),
            countType = piezosCodes.length, x = station.get.x, y = station.get.y, projection = station.get.projection, city = station.get.city))
        } else None
      } else None
    } else None),
    (if (stationType.toInt != 3) {
      // The same same-code check, against qualitometers, skipped when the station is a
      // qualitometer.
      val link = StationLink(code, stationType, code, 3L, None)

      val stationLinked = getList(link.stationLinkedType.toInt).find(station => link.stationLinkedCode.equalsIgnoreCase(station.code))
      if (station.isDefined && stationLinked.isDefined) {
        if (station.isDefined && stationLinked.isDefined) {
          qualitosCodes += code
          Some(StationLinkDetailed(
            code, stationType, station.get.id, station.get.name,
            code, 3L,
            stationLinked.get.id, stationLinked.get.name,
            linkType = None, typeName = StationTypeUtil.StationTypeName(3),
            countType = qualitosCodes.length, x = station.get.x, y = station.get.y, projection = station.get.projection, city = station.get.city))
        } else None
      } else None
    } else None),
    (if (stationType.toInt != 7) {
      // The same same-code check, against installations, skipped when the station is an
      // installation.
      val link = StationLink(code, stationType, code, 7L, None)

      val stationLinked = getList(link.stationLinkedType.toInt).find(station => link.stationLinkedCode.equalsIgnoreCase(station.code))
      if (station.isDefined && stationLinked.isDefined) {
        if (station.isDefined && stationLinked.isDefined) {
          installationsCodes += code
          Some(StationLinkDetailed(
            code, stationType, station.get.id, station.get.name,
            code, 7L,
            stationLinked.get.id, stationLinked.get.name,
            linkType = None, typeName = StationTypeUtil.StationTypeName(7),
            countType = installationsCodes.length, x = station.get.x, y = station.get.y, projection = station.get.projection, city = station.get.city))
        } else None
      }  else None
    } else None)).flatten

    // Keep at most 100 links for each linked station type.
    val firstHundredLinksOfEachType = {
      // groupBy keeps each group's original order, so the first 100 links of a type are exactly
      // those whose codes were sent to that type's IN query.
      links.groupBy(_.stationLinkedType.toInt).mapValues(_.take(100)).values.flatten.toSeq
    }

    firstHundredLinksOfEachType.flatMap(link => {
      // Here == is used, so a linked station matches only when its stored code equals the link's
      // code exactly, case included; a link whose linked station is not found is dropped.
      val stationLinked = getList(link.stationLinkedType.toInt).find(station => link.stationLinkedCode == station.code)
      if (station.isDefined && stationLinked.isDefined) {
        Some(StationLinkDetailed(
          link.code, link.stationType, station.get.id, station.get.name,
          link.stationLinkedCode, link.stationLinkedType,
          stationLinked.get.id, stationLinked.get.name,
          linkType = link.linkType, typeName = StationTypeUtil.StationTypeName(link.stationLinkedType.toInt),
          countType = getCount(link.stationLinkedType.toInt),
          x = station.get.x, y = station.get.y, projection = station.get.projection, city = station.get.city))
      } else None
    }) ++ sameCodeLinks
  }

  /**
   * Inserts the link exactly as given; the reverse orientation is not written.
   */
  override def add(link: StationLink) : Int = {
    database.withConnection { implicit c =>
      addWithConnection(link)
    }
  }

  /**
   * Returns the total number of rows removed in both orientations, 0 when the link did not exist.
   */
  override def delete(link: StationLink) : Int = {
    // also delete the inverse link
    database.withConnection { implicit c =>
      SQL"""delete from lien_stations where idstation = ${link.code} AND typestation = ${link.stationType}
           AND idstationliee = ${link.stationLinkedCode} AND typestationliee = ${link.stationLinkedType}"""
        .executeUpdate() +
        SQL"""delete from lien_stations where idstationliee = ${link.code} AND typestationliee = ${link.stationType}
           AND idstation = ${link.stationLinkedCode} AND typestation = ${link.stationLinkedType}"""
          .executeUpdate()
    }
  }

  /**
   * Runs in a transaction so that the deletion and the re-insertions commit together or roll back
   * together.
   */
  override def update(links: Seq[StationLink], stationType: Long, codeStation: String): Int = {
    database.withTransaction { implicit c =>
      updateWC(links, stationType, codeStation)
    }
  }

  override def update(links: Seq[StationLink], stationType: Long, idStation: Int): Int = {
    database.withTransaction {implicit c =>
      updateWC(links, stationType, idStation)
    }
  }

  /**
   * If the id resolves to no code, nothing is deleted or inserted and 0 is returned.
   */
  override def updateWC(links: Seq[StationLink], stationType: Long, idStation: Int) (implicit c : Connection): Int = {
      getCode(idStation, stationType) match {
        case Some(code) => updateWC(links, stationType, code)
        case None => 0
      }
  }

  override def updateWC(links: Seq[StationLink], stationType: Long, codeStation: String) (implicit c : Connection): Int = {
    // Removes every link that touches the station on either side, then inserts the given links as
    // provided, without checking that they involve this station. The result is rows deleted plus
    // rows inserted; for example, 3 removed and 2 added give 5.
    SQL"""DELETE from lien_stations WHERE (idstation = $codeStation AND typestation = $stationType) OR (idstationliee = $codeStation AND typestationliee = $stationType)"""
      .executeUpdate() + links.map(link => {
      addWithConnection(link)
    }).sum
  }

  private def addWithConnection(link: StationLink) (implicit c : Connection): Int = {
    // The five columns are bound by name; typelien receives the link's linkType.
    AbstractDao.insert("lien_stations", List("idstation", "typestation", "idstationliee", "typestationliee", "typelien")).
      on(
        'idstation -> link.code,
        'typestation -> link.stationType,
        'idstationliee -> link.stationLinkedCode,
        'typestationliee -> link.stationLinkedType,
        'typelien -> link.linkType
      ).executeUpdate()
  }

  /**
   * Resolves a numeric station id to the code stored in lien_stations for that type; singleOpt
   * gives None when there is no row and fails when there is more than one.
   */
  private def getCode(id: Int, stationType: Long) (implicit c : Connection): Option[String] = {
    StationTypeUtil.StationType(stationType.toInt) match {
      case PIEZOMETRY =>
        SQL"SELECT codebss FROM piezometres WHERE codepiezometre=$id".as(scalar[String].singleOpt)
      case QUALITY =>
        SQL"select codebss from qualitometres where codequalitometre = $id".as(scalar[String].singleOpt)
      case HYDROMETRY =>
        SQL"select codehydro from stations_hydro where codestation = $id".as(scalar[String].singleOpt)
      case PLUVIOMETRY =>
        SQL"select identifiant from pluviometres where codepluviometre = $id".as(scalar[String].singleOpt)
      case PRODUCTION =>
        SQL"select identifiant from aep_unites_prod where codeinstallation = $id".as(scalar[String].singleOpt)
      case DISTRIBUTION =>
        SQL"select identifiant from aep_udi where codeinstallation = $id".as(scalar[String].singleOpt)
      case INSTALLATION =>
        SQL"select identifiant from aep_installations where codeinstallation = $id".as(scalar[String].singleOpt)
      case RESOURCE =>
        SQL"SELECT code FROM ressources WHERE id = $id".as(scalar[String].singleOpt)
    }
  }

  /**
   * True when the pair is stored in either orientation.
   */
  override def exists(code: String, stationType: Long, codeLinkedStation: String, linkedStationType: Long) : Boolean = {
    database.withConnection { implicit c =>
      SQL"""
           select count(*) from lien_stations ls
              where (ls.idstation = $code and ls.typestation = $stationType and ls.idstationliee = $codeLinkedStation and ls.typestationliee = $linkedStationType)
              or (ls.idstation = $codeLinkedStation and ls.typestation = $linkedStationType and ls.idstationliee = $code and ls.typestationliee = $stationType)
         """.as(scalar[Int].singleOpt).getOrElse(0) >= 1
    }
  }

  override def getStationEvents(code : String, stationType : Long)
    : (Seq[QualitometerEventOutput], Seq[PiezometryEvent], Seq[HydrologicalEvent], Seq[PluviometryEvent], Seq[InstallationEvent], Seq[ProductionUnitEvent]) = {
    // Links come from get, so only direct links count, not getDeeper's second hop; each type's
    // linked ids are then passed to the matching event lookup.
    val linkedStations: Seq[StationLinkDetailed] = get(code, stationType)

    (qualitometerEventDao.getAllWithIds(linkedStations
        .filter(_.stationLinkedType.toInt == StationTypeUtil.StationTypeCode(StationTypeUtil.QUALITY))
      .map(_.stationLinkedId)),

    piezometryEventDao.getEventsWithIds(linkedStations
      .filter(_.stationLinkedType.toInt == StationTypeUtil.StationTypeCode(StationTypeUtil.PIEZOMETRY))
      .map(_.stationLinkedId)),

    getHydroEventsWithIds(linkedStations
      .filter(_.stationLinkedType.toInt == StationTypeUtil.StationTypeCode(StationTypeUtil.HYDROMETRY))
      .map(_.stationLinkedId)),

    pluviometryEventDao.getAllWithIds(linkedStations
      .filter(_.stationLinkedType.toInt == StationTypeUtil.StationTypeCode(StationTypeUtil.PLUVIOMETRY))
      .map(_.stationLinkedId)),

    getInstallationEventsWithIds(linkedStations
      .filter(_.stationLinkedType.toInt == StationTypeUtil.StationTypeCode(StationTypeUtil.INSTALLATION))
      .map(_.stationLinkedId)),

    getProductionUnitEventsWithIds(linkedStations
      .filter(_.stationLinkedType.toInt == StationTypeUtil.StationTypeCode(StationTypeUtil.PRODUCTION))
      .map(_.stationLinkedId))
    )
  }

  private def getInstallationEventsWithIds(ids: Seq[Int]) : Seq[InstallationEvent] = {
    database.withConnection { implicit c =>
      // An empty id list returns an empty Seq without sending a query with an empty IN list.
      if (ids.nonEmpty) {
        SQL"select * from evenements_installations where codeinstallation in ($ids)".as(InstallationEvent.parser.*)
      } else {
        Seq()
      }
    }
  }

  private def getProductionUnitEventsWithIds(ids: Seq[Int]) : Seq[ProductionUnitEvent] = {
    database.withConnection { implicit c =>
      // The same empty-list guard, for production unit events.
      if (ids.nonEmpty) {
        SQL"select * from evenements_unites_prod where codeinstallation in ($ids)".as(ProductionUnitEvent.parser.*)
      } else {
        Seq()
      }
    }
  }

  private def getHydroEventsWithIds(ids: Seq[Int]) : Seq[HydrologicalEvent] = {
    database.withConnection { implicit c =>
      // The same empty-list guard, for hydrological events keyed by codestation.
      if (ids.nonEmpty) {
        SQL"select * from evenements_hydro where codestation in ($ids)".as(HydrologicalEvent.parser.*)
      } else {
        Seq()
      }
    }
  }
}
