/*
 * Declares the storage contract for hydrological stations, which Guice binds by default to
 * AnormHydrologicalStationDao. It covers listing stations, optionally filtered by query parameters
 * or allowed ids, and lookup by numeric id or by string code. It also covers inserting, updating
 * and deleting stations with their links, as well as observations and contact and location
 * updates. Station ids are Int in some methods and Double in others, so callers may have to
 * convert between them. Methods ending in WC take the caller's implicit java.sql.Connection.
 */
package fr.belrabex.daeau.hydrometry.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.hydrometry.anroms.AnormHydrologicalStationDao
import fr.belrabex.daeau.hydrometry.domain.input.HydrologicalObservationInput
import fr.belrabex.daeau.hydrometry.domain.{HydroStationLinks, HydroStationWithLinks, HydrologicalObservation}
import fr.belrabex.daeau.hydrometry.model.{HydroStation, HydrologicalStationDataType, HydrologicalStationGeo}
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.model.{StationCode, StationLight}

@ImplementedBy(classOf[AnormHydrologicalStationDao])
trait HydrologicalStationDao {

  /**
   * Both filters default to None.
   */
  def getAll(queryParams: Option[GetAllQueryParams] = None, allowedStation: Option[Seq[Int]] = None): Seq[HydroStation]
  /**
   * This overload takes Double ids, unlike the Int ids of the allowedStation filter above.
   */
  def getAll(hydrologicalStationIds: Seq[Double]): Seq[HydroStation]
  def getIds(): Seq[Int]
  def getCodes(ids: Option[Seq[Int]] = None): Seq[StationCode]
  def getStationsLight(ids: Option[Seq[Int]] = None): Seq[StationLight]
  def getAllWithGeoOutput(): Seq[HydrologicalStationGeo]
  def getAllWithGeoOutputByIds(hydrologicalStationIds: Seq[Double]): Seq[HydrologicalStationGeo]
  /**
   * A Double id selects this overload, and a String code selects the one below.
   */
  def get(id: Double): Option[HydroStation]
  def getWC(id: Double)(implicit c: Connection): Option[HydroStation]
  def get(code: String): Option[HydroStation]
  def getWC(code:String)(implicit c: Connection): Option[HydroStation]
  def getWithLinks(id: Int): Option[HydroStationWithLinks]
  def getWithLinksWC(id: Int)(implicit c: Connection): Option[HydroStationWithLinks]
  /**
   * Returns an optional pair of an Int and a Double.
   */
  def insert(hydroStation: HydroStationWithLinks): Option[(Int, Double)]
  def insertWC(hydroStation: HydroStationWithLinks)(implicit c: Connection): Option[(Int, Double)]
  def update(hydroStation: HydroStationWithLinks): Int
  def updateWC(hydroStation: HydroStationWithLinks)(implicit c: Connection): Int
  def updateLinks(links: HydroStationLinks): Int
  def updateLinksWC(links: HydroStationLinks)(implicit c: Connection): Int
  def delete(id: Int): Int
  def getAllLastObservations(): Seq[HydrologicalObservation]
  def getAllObservations(): Seq[HydrologicalObservation]
  def getObservationsByStation(id: Int): Seq[HydrologicalObservation]
  def createObservation(user: String, observation: HydrologicalObservationInput): Int
  def getByWaterShed(waterShedCode : Double) : Seq[HydroStation]
  /**
   * contactCode is an Option, so None may be passed.
   */
  def updateContact(user: String, id : Double, contactCode : Option[Int]): Int
  def updateLocalisation(user: String, id: Double, x: Double, y: Double, projection: Double): Int
  def getHydrologicalStationDataTypes(): Seq[HydrologicalStationDataType]
  /**
   * The Double result matches the id type taken by get(id: Double).
   */
  def getHydrometerIdByFileName(fileName: String): Option[Double]
  def getInternalReference(id: Double): Option[String]
}
