/*
 * Joins a pluviometer's own attributes and its seven optional link lists into one record that can
 * be read and written as JSON. A Pluviometer and a PluviometerLinks enter through the secondary
 * constructors. getLinks separates the link lists back out, keyed by the id, so the merged record
 * can be taken apart again.
 */
package fr.belrabex.daeau.pluviometry.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.pluviometry.model.Pluviometer
import fr.belrabex.daeau.station.links.contacts.StationContacts
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.geo.GeoData
import fr.belrabex.daeau.station.links.locations.StationLocation
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod
import fr.belrabex.daeau.station.links.network.StationNetwork
import fr.belrabex.daeau.station.links.work.StationWorkLink
import org.joda.time.DateTime

case class PluviometerWithLinks(
  id: Option[Int],
  name: Option[String],
  creationDate: Option[DateTime] = None,
  closeDate: Option[DateTime] = None,
  x: Option[Double] = None,
  y: Option[Double] = None,
  projectionType: Option[Int] = None,
  altitude: Option[Double] = None,
  measureExpression: Option[Int] = None,
  comment: Option[String] = None,
  townCode: Option[String] = None,
  contactCode: Option[Int] = None,
  code: Option[String] = None,
  address: Option[String] = None,
  countryCode: Option[String] = None,
  contributorCode: Option[String] = None,
  jobId: Option[Int] = None,
  updateLogin: Option[String] = None,
  updateDate: Option[DateTime] = None,
  cityCodeDeclaration: Option[String] = None,
  link_work: Option[Seq[StationWorkLink]] = None,
  link_contributors: Option[Seq[StationContributorLink]] = None,
  link_networks: Option[Seq[StationNetwork]] = None,
  link_measureMethod: Option[Seq[MeasureMethod]] = None,
  link_geo: Option[Seq[GeoData]] = None,
  link_contacts: Option[Seq[StationContacts]] = None,
  link_locations: Option[Seq[StationLocation]] = None) {

  /**
   * Wraps the pluviometer's id in Some, so every instance built this way has an id that getLinks
   * can read.
   */
  def this(
          pluvio: Pluviometer,
          links: PluviometerLinks
          ) = {
    // Arguments are positional and must follow the primary constructor's field order; neighbouring
    // fields of the same type, such as x and y, would swap silently if reordered.
    this(
      Some(pluvio.id),
      pluvio.name,
      pluvio.creationDate,
      pluvio.closeDate,
      pluvio.x,
      pluvio.y,
      pluvio.projectionType,
      pluvio.altitude,
      pluvio.measureExpression,
      pluvio.comment,
      pluvio.townCode,
      pluvio.contactCode,
      pluvio.code,
      pluvio.address,
      pluvio.countryCode,
      pluvio.contributorCode,
      pluvio.jobId,
      pluvio.updateLogin,
      pluvio.updateDate,
      pluvio.cityCodeDeclaration,
      links.link_work,
      links.link_contributors,
      links.link_networks,
      links.link_measureMethod,
      links.link_geo,
      links.link_contacts,
      links.link_locations
    )
  }

  /**
   * Needs id to be defined: id.get throws NoSuchElementException when id is None, for example on a
   * record read from JSON without an id.
   */
  def getLinks: PluviometerLinks = PluviometerLinks(
    id.get,
    link_work,
    link_contributors,
    link_networks,
    link_measureMethod,
    link_geo,
    link_contacts,
    link_locations
  )

  /**
   * Delegates to the two-argument constructor with a PluviometerLinks built from its default
   * arguments.
   */
  def this(pluvio: Pluviometer) = {
    this(pluvio, PluviometerLinks())
  }
}

object PluviometerWithLinks {
  /**
   * Jsonx is used because the case class has 27 fields, more than the 22 that play-json's standard
   * case-class macros accept.
   */
  implicit val format = Jsonx.formatCaseClass[PluviometerWithLinks]
}
