/*
 * Declares data access for station-contributor links, mostly filtered by a station-type string.
 * Guice binds it to AnormStationContributorLinkDao unless configured otherwise. Each method ending
 * in WC takes an implicit Connection, so the caller supplies the connection and keeps control of
 * it.
 */
package fr.belrabex.daeau.station.links.contributor

import java.sql.Connection

import com.google.inject.ImplementedBy
@ImplementedBy(classOf[AnormStationContributorLinkDao])
trait StationContributorDao {

  def getAll(stationType: String): Seq[StationContributorLink]
  def getContributorLinksByContributorIds(stationType: String, idsContributor: Seq[Int]): Seq[StationContributorLink]
  def getContributorLinksByConributorIdsWC(stationType: String, idsContributor: Seq[Int])(implicit c: Connection): Seq[StationContributorLink]
  def getContributorLinks(stationType: String, idStation: Double): Seq[StationContributorLink]
  def getContributorLinksWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[StationContributorLink]
  /**
   * Takes the station id as an Int, whereas getContributorLinks takes it as a Double. It returns
   * an Int whose meaning is set by the implementation.
   */
  def setContributorLinks(stationType: String, idStation: Int, contributors: Seq[StationContributorLink]): Int
  def setContributorLinksWC(stationType: String, idStation: Int, contributors: Seq[StationContributorLink])(implicit c: Connection): Int
  def getQualitoContributorByStationIdAndContactType(id: Double, contactType: String): Option[QualitometerContributorWithSiret]
  def getQualitoContributorByType(contribType: String): Seq[StationContributorLink]
  def getQualitoContributorProducersByStationIdAndBSS(id: Double, bss: String): Seq[QualitometerProducers]
}
