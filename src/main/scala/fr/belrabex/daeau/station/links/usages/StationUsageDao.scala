/*
 * Declares reads and replacements of station usages by station type, with WC variants that share a
 * caller's connection; Guice binds it to the Anorm implementation unless told otherwise.
 */
package fr.belrabex.daeau.station.links.usages

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationUsage])
trait StationUsageDao {
  def getAll(stationType : String) : Seq[Usage]
  def getUsages(stationType: String, idStation : Double) : Seq[Usage]
  def getUsagesWC(stationType: String, idStation : Double)(implicit c : Connection) : Seq[Usage]
  def setUsages(stationType : String, idStation: Int, usages : Seq[Usage]) : Int
  def setUsagesWC(stationType : String, idStation: Int, usages : Seq[Usage])(implicit c : Connection) : Int
}
