/*
 * Declares how a station's despoliation modes are read and replaced, keyed by station type, and
 * Guice binds it to the Anorm class by default. Methods ending in WC run on a connection the
 * caller supplies.
 */
package fr.belrabex.daeau.station.links.despoliationMode

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormDespoliationMode])
trait StationDespoliationModeDao {
  def getAll(stationType: String): Seq[DespoliationMode]
  def getDespoliationModes(stationType: String, idStation: Double): Seq[DespoliationMode]
  def getDespoliationModesWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[DespoliationMode]
  def setDespoliationModes(stationType: String, idStation: Int, despoliationModes: Seq[DespoliationMode]):Int
  def setDespoliationModesWC(stationType: String, idStation: Int, despoliationModes: Seq[DespoliationMode])(implicit c: Connection):Int
}
