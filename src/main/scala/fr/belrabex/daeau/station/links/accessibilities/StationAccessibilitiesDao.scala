/*
 * Contract for reading and replacing a station's accessibility entries. Each operation has a WC
 * form that runs on a caller-supplied Connection, and Guice binds the trait to
 * AnormStationAccessibilities.
 */
package fr.belrabex.daeau.station.links.accessibilities

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationAccessibilities])
trait StationAccessibilitiesDao {
  def getAll(stationType: String): Seq[Accessibilities]

  def getAccessibilities(stationType: String, idStation: Double): Seq[Accessibilities]
  def getAccessibilitiesWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[Accessibilities]

  def setAccessibilities(stationType: String, idStation: Int, accessibilities: Seq[Accessibilities]): Int
  def setAccessibilitiesWC(stationType: String, idStation: Int, accessibilities: Seq[Accessibilities])(implicit c: Connection): Int
}
