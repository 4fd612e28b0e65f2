/*
 * Declares access to a station's optional work link, with AnormStationWorkLinkDao bound by default
 * through Guice. The WC variants and the piezometer-keyed calls run on the caller's implicit
 * connection.
 */
package fr.belrabex.daeau.station.links.work

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationWorkLinkDao])
trait StationWorkDao {
  def getAll(stationType: String): Seq[StationWorkLink]
  def getWorkLink(stationType: String, idStation: Double): Option[StationWorkLink]
  def getWorkLinkWC(stationType: String, idStation: Double)(implicit  c: java.sql.Connection): Option[StationWorkLink]
  /**
   * Passing None as workOpt is accepted by the signature, and the Int result comes back either
   * way.
   */
  def setWorkLink(stationType: String, idStation: Int, workOpt: Option[StationWorkLink]): Int
  def setWorkLinkWC(stationType: String, idStation: Int, workOpt: Option[StationWorkLink])
                 (implicit c: java.sql.Connection): Int
  /**
   * These piezometer-keyed operations have no connection-free form, so they can only run inside a
   * connection the caller has already opened.
   */
  def getCount(piezoId: Int)(implicit c: java.sql.Connection): Int
  def updateProfondeur(piezoId: Int, profondeur: Double)(implicit c: java.sql.Connection): Int
  def insert_ouvrages_piezo(piezoId: Int, profondeur: Double)(implicit c: java.sql.Connection): Int
  def setDepth(piezoId: Int, profondeur: Double)(implicit c: java.sql.Connection): Int
}
