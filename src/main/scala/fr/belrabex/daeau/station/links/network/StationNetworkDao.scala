/*
 * Declares the data access for links between stations and networks, keyed by a station type
 * string, which Guice binds to AnormStationNetwork when no other binding is given. Reads go by
 * station id, by network id or by a list of network ids, and the writes return an Int.
 */
package fr.belrabex.daeau.station.links.network

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationNetwork])
trait StationNetworkDao {
  def getAll(stationType: String): Seq[StationNetwork]
  def getNetworksByNetworkIds(stationType: String, idsNetworks: Seq[Int]): Seq[StationNetwork]
  /**
   * Methods ending in WC run on the implicit Connection passed by the caller, while their plain
   * twins take none.
   */
  def getNetworksByNetworkIdsWC(stationType: String, idsNetworks: Seq[Int])(implicit c: Connection): Seq[StationNetwork]
  def getNetworks(stationType: String, idStation: Double): Seq[StationNetwork]
  def getNetworksWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[StationNetwork]
  def getStations(stationType: String, idNetwork: Int): Seq[StationNetwork]
  def getStationsWC(stationType: String, idNetwork: Int)(implicit c: Connection): Seq[StationNetwork]
  def setNetworks(stationType: String, idStation: Int, networks: Seq[StationNetwork]): Int
  def setNetworksWC(stationType: String, idStation: Int, networks: Seq[StationNetwork])(implicit c: Connection): Int
  def updateNetworks(stationType: String, idStation: Int, networks: Seq[StationNetwork]): Int
}
