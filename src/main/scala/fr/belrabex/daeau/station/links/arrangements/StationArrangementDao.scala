/*
 * Declares the arrangement data access operations, bound by Guice to the Anorm implementation.
 * Each WC method runs on the caller's connection, and its counterpart without the suffix manages
 * the connection itself.
 */
package fr.belrabex.daeau.station.links.arrangements

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationArrangement])
trait StationArrangementDao {
  def getAll(stationType: String): Seq[Arrangement]
  def getArrangements(stationType: String, idStation: Double): Seq[Arrangement]
  def getArrangementsWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[Arrangement]
  def setArrangements(stationType: String, idStation: Int, arrangements: Seq[Arrangement]): Int
  def setArrangementsWC(stationType: String, idStation: Int, arrangements: Seq[Arrangement])(implicit c: Connection): Int
}
