/*
 * Decodes small JSON request fields with Play JSON readers and limits station ids to those a user
 * may access in a given module, for each station kind. Each getAllowed*Ids method asks the
 * implicit UserDao for the user's available station strings for one station-type constant and
 * module. It passes them to getAllowedStations, which reduces them to FORBIDEN, ALL or SOME.
 * FORBIDEN gives an empty result. ALL returns the caller's ids or, in the overloads without ids,
 * every id from that kind's DAO. SOME parses the strings into numeric ids.
 */
package fr.belrabex.utils

import fr.belrabex.constants.StationTypeConstants
import fr.belrabex.daeau.distribution_unit.itf.DistributionUnitDao
import fr.belrabex.daeau.hydrometry.itf.HydrologicalStationDao
import fr.belrabex.daeau.installation.itf.InstallationDao
import fr.belrabex.daeau.piezometry.itf.PiezometerDaeau
import fr.belrabex.daeau.pluviometry.itf.PluviometerDao
import fr.belrabex.daeau.production_unit.itf.ProductionUnitDao
import fr.belrabex.daeau.quality.itf.{QualitometerDao, UserDao}
import fr.belrabex.daeau.referentials.resource.itf.ResourceDao
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object CommonReadUtil {
  import play.api.libs.json.Reads._
  import play.api.libs.json._

  /**
   * Each reader here fails with a JsError when its field is missing or has the wrong JSON type. It
   * does not fall back to a default value.
   */
  val userReads: Reads[String] = (JsPath \ "user").read[String]
  /**
   * The tupled combinators keep field order, so this yields (user, module).
   */
  val userModuleReads: Reads[(String, String)] = ((JsPath \ "user").read[String] and (JsPath \ "module").read[String]).tupled
  val loginReads: Reads[String] = (JsPath \ "login").read[String]
  val userAndloginReads: Reads[(String, String)] = ((JsPath \ "user").read[String] and (JsPath \ "login").read[String]).tupled
  /**
   * Despite the name, the tuple is (user, id): the user string comes first because that field is
   * read first.
   */
  val idAndUserReads: Reads[(String, Int)] = ((JsPath \ "user").read[String] and (JsPath \ "id").read[Int]).tupled
  val idReads: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Play's Double reader accepts any JSON number, so an integer id such as 5 decodes as 5.0.
   */
  val idReadsDouble: Reads[Double] = (JsPath \ "id").read[Double]
  val idsRead: Reads[Seq[Int]] = (JsPath \ "ids").read[Seq[Int]]
  val idsUserRead: Reads[(Seq[Int], String)] = ((JsPath \ "ids").read[Seq[Int]] and (JsPath \ "user")
    .read[String]).tupled
  val idAndStationTypeReads: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and
    (JsPath \ "stationType").read[String]).tupled
  val stationTypeReads: Reads[String] = (JsPath \ "stationType").read[String]
  /**
   * Unlike stationTypeReads, this reads stationType as an Int. The tuple order is (eventId,
   * stationType, stationId).
   */
  val eventReads: Reads[(Int, Int, Int)] = ((JsPath \ "eventId").read[Int] and
    (JsPath \ "stationType").read[Int] and (JsPath \ "stationId").read[Int]).tupled
  val codeReads: Reads[String] = (JsPath \ "code").read[String]
  val errorReads: Reads[Int] = (JsPath \ "error").read[Int]

  val updateReads : Reads[Int] = (JsPath \ "update").read[Int]
  val insertReads : Reads[Int] = (JsPath \ "insert").read[Int]
  /**
   * Needs both fields; a body with only "insert" fails to decode.
   */
  val insertIdReads : Reads[(Int, Int)] = ((JsPath \ "insert").read[Int] and (JsPath \ "id").read[Int]).tupled
  val deleteReads : Reads[Int] = (JsPath \ "delete").read[Int]

  /**
   * Collapses a user's station-access strings into one verdict, checking FORBIDEN before ALL. An
   * empty Seq gives FORBIDEN. Seq("12", ALL, FORBIDEN) gives FORBIDEN. Seq("12", ALL) gives ALL.
   * Seq("12", "15") gives SOME.
   */
  def getAllowedStations(allowStations: Seq[String]): String = {
    allowStations.length match {
      case 0 => StationTypeConstants.FORBIDEN
      case _ =>
        // Because FORBIDEN is tested first, it wins over ALL when both markers are present.
        if(allowStations.find(_.equals(StationTypeConstants.FORBIDEN)).isDefined) StationTypeConstants.FORBIDEN
        else if(allowStations.find(_.equals(StationTypeConstants.ALL)).isDefined) StationTypeConstants.ALL
        else StationTypeConstants.SOME
    }
  }

  /**
   * Classifies the strings exactly as getAllowedStations does, with the same precedence. The
   * result depends only on allowStations.
   */
  def getAllowedDistributionUnits(allowStations: Seq[String], user : String, logUtil: fr.belrabex.rabbitmq.util.LogUtil): String = {
    allowStations.length match {
      case 0 => StationTypeConstants.FORBIDEN
      case _ =>
        if(allowStations.find(_.equals(StationTypeConstants.FORBIDEN)).isDefined) StationTypeConstants.FORBIDEN
        else if(allowStations.find(_.equals(StationTypeConstants.ALL)).isDefined) StationTypeConstants.ALL
        else StationTypeConstants.SOME
    }
  }

  /**
   * Filters requested quality station ids by access. For example, with access strings "3" and "7":
   * ids Seq(7.0, 9.0) gives Seq(7.0), and empty ids gives Seq(3.0, 7.0). Under ALL, ids come back
   * unchanged, even when empty.
   */
  def getAllowedQualitometerIds(user: String, ids:Seq[Double], module: String)(implicit UserDao: UserDao): Seq[Double] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_QUALITO, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => ids
      case _ =>
        val allowStationsIds = allowStations.map(_.toDouble)
        // An empty request means "everything the user may see", not "nothing". contains scans the
        // list once for each requested id.
        if (ids.isEmpty) allowStationsIds else ids.filter(id => allowStationsIds.contains(id))
    }
  }

  /**
   * With no requested ids, ALL expands to every id returned by QualitometerDao.getIds, so that DAO
   * is only queried in that case.
   */
  def getAllowedQualitometerIds(user: String, module: String)(implicit UserDao: UserDao, QualitometerDao: QualitometerDao): Seq[Double] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_QUALITO, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => QualitometerDao.getIds()
      case _ => allowStations.map(_.toDouble)
    }
  }

  /**
   * Same contract as the quality variant but with Int ids. toInt rejects strings like "7.0" with
   * NumberFormatException.
   */
  def getAllowedPiezoIds(user: String, ids:Seq[Int], module: String)(implicit UserDao: UserDao): Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_PIEZO, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN =>   Seq()
      case StationTypeConstants.ALL => ids
      case _ =>
        val allowStationsIds = allowStations.map(_.toInt)
        if (ids.isEmpty) allowStationsIds else ids.filter(id => allowStationsIds.contains(id))
    }
  }

  /**
   * Under ALL, the result is PiezometerDaeau.getIds; under SOME, it is the user's access list
   * parsed as Int, in its stored order.
   */
  def getAllowedPiezoIds(user: String, module: String)(implicit UserDao: UserDao, PiezometerDaeau: PiezometerDaeau)
  : Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_PIEZO, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => PiezometerDaeau.getIds()
      case _ => allowStations.map(_.toInt)
    }
  }

  /**
   * Hydrometry variant: under SOME, ids the user cannot access are dropped silently rather than
   * causing an error.
   */
  def getAllowedHydroIds(user: String, ids:Seq[Int], module: String)(implicit UserDao: UserDao): Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_HYDRO, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN =>   Seq()
      case StationTypeConstants.ALL => ids
      case _ =>
        val allowStationsIds = allowStations.map(_.toInt)
        if (ids.isEmpty) allowStationsIds else ids.filter(id => allowStationsIds.contains(id))
    }
  }

  /**
   * Returns the user's full accessible set of hydrometric station ids. HydrologicalStationDao is
   * consulted only when the verdict is ALL.
   */
  def getAllowedHydroIds(user: String, module: String)(implicit UserDao: UserDao
                         , HydrologicalStationDao: HydrologicalStationDao): Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_HYDRO, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => HydrologicalStationDao.getIds()
      case _ => allowStations.map(_.toInt)
    }
  }

  /**
   * Pluviometry variant. Duplicates in ids are kept, because filter preserves every matching
   * element and its order.
   */
  def getAllowedPluvioIds(user: String, ids:Seq[Int], module: String)(implicit UserDao: UserDao): Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_PLUVIO, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => ids
      case _ =>
        val allowStationsIds = allowStations.map(_.toInt)
        if (ids.isEmpty) allowStationsIds else ids.filter(id => allowStationsIds.contains(id))
    }
  }

  /**
   * Under SOME, duplicate access strings produce duplicate ids, since the list is mapped without
   * deduplication.
   */
  def getAllowedPluvioIds(user: String, module: String)(implicit UserDao: UserDao, PluviometerDao: PluviometerDao)
  : Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_PLUVIO, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => PluviometerDao.getIds()
      case _ => allowStations.map(_.toInt)
    }
  }

  /**
   * Installation variant. FORBIDEN returns an empty Seq even when specific ids were requested.
   */
  def getAllowedInstallationIds(user: String, ids:Seq[Int], module: String)(implicit UserDao: UserDao)
  : Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_INSTALLATION, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN =>   Seq()
      case StationTypeConstants.ALL => ids
      case _ =>
        val allowStationsIds = allowStations.map(_.toInt)
        if (ids.isEmpty) allowStationsIds else ids.filter(id => allowStationsIds.contains(id))
    }
  }

  /**
   * Under ALL, the result is InstallationDao.getIds; otherwise it is built only from the user's
   * access strings.
   */
  def getAllowedInstallationIds(user: String, module: String)(implicit UserDao: UserDao, InstallationDao: InstallationDao)
  : Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_INSTALLATION, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => InstallationDao.getIds()
      case _ => allowStations.map(_.toInt)
    }
  }

  /**
   * Production-unit variant, keyed by TYPE_STATION_PRODUCTION. It follows the same empty-means-all
   * rule under SOME.
   */
  def getAllowedProductionUnitIds(user: String, ids:Seq[Int], module: String)(implicit UserDao: UserDao)
  : Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_PRODUCTION, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => ids
      case _ =>
        val allowStationsIds = allowStations.map(_.toInt)
        if (ids.isEmpty) allowStationsIds else ids.filter(id => allowStationsIds.contains(id))
    }
  }

  /**
   * ProductionUnitDao is needed only to expand the ALL verdict into concrete ids.
   */
  def getAllowedProductionUnitIds(user: String, module: String)(implicit UserDao: UserDao
                                  , ProductionUnitDao: ProductionUnitDao): Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_PRODUCTION, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => ProductionUnitDao.getIds()
      case _ => allowStations.map(_.toInt)
    }
  }

  /**
   * Resource variant, keyed by TYPE_STATION_RESOURCE. Under SOME, for example, access "4" with ids
   * Seq(4, 5) gives Seq(4).
   */
  def getAllowedResourceIds(user: String, ids:Seq[Int], module: String)
                           (implicit UserDao: UserDao): Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_RESOURCE, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => ids
      case _ =>
        val allowStationsIds = allowStations.map(_.toInt)
        if (ids.isEmpty) allowStationsIds else ids.filter(id => allowStationsIds.contains(id))
    }
  }

  /**
   * Returns ResourceDao.getIds under ALL and the parsed access list under SOME.
   */
  def getAllowedResourceIds(user: String, module: String)(implicit UserDao: UserDao, ResourceDao: ResourceDao)
  : Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_RESOURCE, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => ResourceDao.getIds()
      case _ => allowStations.map(_.toInt)
    }
  }

  /**
   * Distribution-unit variant, keyed by TYPE_STATION_DISTRIBUTION. Under ALL, requested ids pass
   * through without being checked against any DAO.
   */
  def getAllowedUDIIds(user: String, ids:Seq[Int], module: String)(implicit UserDao: UserDao): Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_DISTRIBUTION, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => ids
      case _ =>
        val allowStationsIds = allowStations.map(_.toInt)
        if (ids.isEmpty) allowStationsIds else ids.filter(id => allowStationsIds.contains(id))
    }
  }

  /**
   * DistributionUnitDao is queried only for the ALL verdict. FORBIDEN and SOME never touch it.
   */
  def getAllowedUDIIds(user: String, module: String)(implicit UserDao: UserDao, DistributionUnitDao: DistributionUnitDao)
  : Seq[Int] = {
    val allowStations = UserDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_DISTRIBUTION, module)
    val allowedStations = getAllowedStations(allowStations)
    allowedStations match {
      case StationTypeConstants.FORBIDEN => Seq()
      case StationTypeConstants.ALL => DistributionUnitDao.getIds()
      case _ => allowStations.map(_.toInt)
    }
  }

}
