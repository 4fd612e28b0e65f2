/*
 * Bundles one station id with optional lists of records linked to that station, and supplies a
 * companion JSON Format so the whole bundle is read or written in one step.
 */
package fr.belrabex.daeau.pluviometry.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.station.links.contacts.StationContacts
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.geo.GeoData
import fr.belrabex.daeau.station.links.locations.StationLocation
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod
import fr.belrabex.daeau.station.links.network.StationNetwork
import fr.belrabex.daeau.station.links.work.StationWorkLink
import play.api.libs.json.Format

/**
 * Every field has a default, so any subset of links can be given; None means no data for that link
 * kind, unlike Some(Seq()), which is an empty list.
 */
case class PluviometerLinks(idStation: Int = 0,
                            link_work: Option[Seq[StationWorkLink]] = None,
                            link_contributors: Option[Seq[StationContributorLink]] = None,
                            link_networks: Option[Seq[StationNetwork]] = None,
                            link_measureMethod: Option[Seq[MeasureMethod]] = None,
                            link_geo: Option[Seq[GeoData]] = None,
                            link_contacts: Option[Seq[StationContacts]] = None,
                            link_locations: Option[Seq[StationLocation]] = None)

object PluviometerLinks {
  /**
   * Placed in the companion, so Play finds this implicit Format without an import.
   */
  implicit val format: Format[PluviometerLinks] = Jsonx.formatCaseClass[PluviometerLinks]
}
