/*
 * Declares the reads and whole-list writes of station function records, bound by default to
 * AnormStationFunction. Each WC method takes the caller's Connection so it can share that
 * transaction.
 */
package fr.belrabex.daeau.station.links.functions

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationFunction])
trait StationFunctionDao {
  def getAll(stationType: String): Seq[StationFunction]
  def getFunctions(stationType: String, idStation: Double): Seq[StationFunction]
  def getFunctionsWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[StationFunction]

  def setFunctions(stationType: String, idStation: Int, functions: Seq[StationFunction]): Int
  def setFunctionsWC(stationType: String, idStation: Int, functions: Seq[StationFunction])(implicit c: Connection): Int
}
