/*
 * Declares data access for the watermasses attached to stations of a given type, with Guice
 * binding it to AnormStationWatermass by default. Most operations come in pairs, where the WC
 * variant runs on a caller-supplied implicit java.sql.Connection instead of one of its own.
 */
package fr.belrabex.daeau.station.links.watermass

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationWatermass])
trait StationWatermassDao {
  def getAll(stationType: String): Seq[StationWatermass]
  def getAllWithCode(stationType: String, watermassCode: String): Seq [StationWatermassCoordinates]
  def getWatermasses(stationType: String, idStation: Double): Seq[StationWatermass]
  def getWatermassesWC(stationType: String, idStation: Double)(implicit c: java.sql.Connection): Seq[StationWatermass]
  /**
   * Setters take idStation as an Int, while the getters take a Double, so callers switching
   * between them must convert the id.
   */
  def setWatermasses(stationType: String, idStation: Int, watermasses: Seq[StationWatermass]): Int
  def setWatermassesWC(stationType: String, idStation: Int, watermasses: Seq[StationWatermass])
                    (implicit c: java.sql.Connection): Int
}
