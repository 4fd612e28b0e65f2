/*
 * Declares how a station's casings are read and written, keyed by station type and id; the WC
 * variants use a connection the caller supplies, and Guice binds the trait to AnormStationCasing
 * by default.
 */
package fr.belrabex.daeau.station.links.casings

import java.sql.Connection
import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationCasing])
trait StationCasingDao {
  def getAll(stationType: String): Seq[Casing]
  def getCasings(stationType: String, idStation: Double): Seq[Casing]
  def getCasingsWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[Casing]
  def setCasings(stationType: String, idStation: Int, casings: Seq[Casing]): Int
  def setCasingsWC(stationType: String, idStation: Int, casings: Seq[Casing])(implicit c: Connection): Int
}
