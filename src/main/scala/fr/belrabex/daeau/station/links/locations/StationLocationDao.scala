/*
 * Data-access contract for station locations keyed by station type, which Guice binds to the Anorm
 * implementation by default.
 */
package fr.belrabex.daeau.station.links.locations

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationLocation])
trait StationLocationDao {
  def getAll(stationType: String): Seq[StationLocation]
  def getLocations(stationType: String, idStation: Double): Seq[StationLocation]
  /**
   * The WC methods run on the caller's connection, so they can join a wider transaction.
   */
  def getLocationsWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[StationLocation]
  def setLocations(stationType: String, idStation: Int, locations: Seq[StationLocation]): Int
  def setLocationsWC(stationType: String, idStation: Int, locations: Seq[StationLocation])(implicit c: Connection): Int
}
