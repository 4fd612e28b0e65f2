/*
 * Declares read and write access to a station's temporary references by station type, bound by
 * Guice to AnormStationTempRefDao by default. The WC variants run on the caller's implicit
 * Connection.
 */
package fr.belrabex.daeau.station.links.tempRef

import java.sql.Connection
import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationTempRefDao])
trait StationTempRefDao {
  def getAll(stationType: String): Seq[StationTempRef]
  def getTempRefs(stationType: String, idStation: Double): Seq[StationTempRef]
  def getTempRefsWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[StationTempRef]
  /**
   * The station id is a Double when reading but an Int when writing.
   */
  def setTempRefs(stationType: String, idStation: Int, refTemps: Seq[StationTempRef]): Int
  def setTempRefsWC(stationType: String, idStation: Int, refTemps: Seq[StationTempRef])(implicit c: Connection): Int
  def setTempRefsAndCloseOlderWC(stationType: String, idStation: Int, refTemps: Seq[StationTempRef])(implicit c: Connection): Int
}
