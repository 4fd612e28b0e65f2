/*
 * Declares reading and replacing the aquifer links of stations for a given station type. WC
 * variants run on the caller's implicit Connection, while the others obtain their own. The Int
 * result counts written rows, and Guice binds the trait to AnormStationAquifer by default.
 */
package fr.belrabex.daeau.station.links.aquifer

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationAquifer])
trait StationAquiferDao {
  def getAll(stationType: String) : Seq[StationAquifer]

  def getStationAquifers(stationType: String, idStation : Double) : Seq[StationAquifer]

  def getStationAquifersWC(stationType: String, idStation : Double)(implicit c: Connection) : Seq[StationAquifer]

  def setStationAquifers(stationType: String, idStation : Int, aquifers : Seq[StationAquifer]) : Int

  def setStationAquifersWC(stationType: String, idStation: Int, aquifers: Seq[StationAquifer])
                          (implicit c: Connection): Int
}
