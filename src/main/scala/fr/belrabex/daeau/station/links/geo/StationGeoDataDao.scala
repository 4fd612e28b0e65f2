/*
 * Declares station geographic data access, bound by Guice to AnormStationGeoData; each WC method
 * takes an open Connection so the call can share the caller's transaction.
 */
package fr.belrabex.daeau.station.links.geo

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationGeoData])
trait StationGeoDataDao {
  def getAll(stationType: String): Seq[GeoData]
  def getGeoData(stationType: String, idStation: Double): Seq[GeoData]
  def getGeoDataWC(stationType: String, idStation: Double)(implicit c : Connection): Seq[GeoData]
  def setGeoData(stationType: String, idStation: Int, geoData: Seq[GeoData]): Int
  def setGeoDataWC(stationType: String, idStation: Int, geoData: Seq[GeoData])(implicit c : Connection) : Int
}
