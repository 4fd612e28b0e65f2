/*
 * Combines a hydrometric station's flat attributes with optional sequences of linked records in
 * one JSON-serializable value. The secondary constructors copy every field from a HydroStation and
 * a HydroStationLinks bundle. getLinks splits the link fields back out, keyed by the station id.
 * The companion supplies the Play JSON format for reading and writing the whole shape.
 */
package fr.belrabex.daeau.hydrometry.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.hydrometry.model.HydroStation
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.belrabex.daeau.station.links.contacts.StationContacts
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.despoliationMode.DespoliationMode
import fr.belrabex.daeau.station.links.geo.GeoData
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.links.lithologicType.LithologicType
import fr.belrabex.daeau.station.links.lithology.Lithology
import fr.belrabex.daeau.station.links.locations.StationLocation
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod
import fr.belrabex.daeau.station.links.network.StationNetwork
import fr.belrabex.daeau.station.links.watermass.StationWatermass
import fr.belrabex.daeau.station.links.work.StationWorkLink
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * id is the only parameter without a default, so callers of the primary constructor must supply
 * it, even if only as None. Every other field may be omitted and then stays None.
 */
case class HydroStationWithLinks (
      id: Option[Double],
      code: Option[String] = None,
      name: Option[String] = None,
      stationType: Option[Double] = None,
      creationDate: Option[DateTime] = None,
      closeDate: Option[DateTime] = None,
      x: Option[Double] = None,
      y: Option[Double] = None,
      projection: Option[Double] = None,
      altitude: Option[Double] = None,
      comment: Option[String] = None,
      townCode: Option[String] = None,
      contactCode: Option[Double] = None,
      localization: Option[String] = None,
      watershedCode: Option[Double] = None,
      watercourseName: Option[String] = None,
      watershedCode2: Option[Double] = None,
      pk: Option[Double] = None,
      watershedArea: Option[Double] = None,
      ponctual: Option[String] = None,
      hydroCalculation: Option[String] = None,
      countryCode: Option[String] = None,
      qualitointerCode: Option[String] = None,
      updateLogin: Option[String] = None,
      updateDate: Option[DateTime] = None,
      waterpointType: Option[Int] = None,
      hydroObjectNature: Option[Int] = None,
      declarationTownCode: Option[String] = None,
      jobExecutionId: Option[Int] = None,
      link_work: Option[Seq[StationWorkLink]] = None,
      link_contributors: Option[Seq[StationContributorLink]] = None,
      link_altimetrySystems: Option[Seq[AltimetrySystem]] = None,
      link_landmarks: Option[Seq[Landmark]] = None,
      link_networks: Option[Seq[StationNetwork]] = None,
      link_measureMethod: Option[Seq[MeasureMethod]] = None,
      link_despoliationModes: Option[Seq[DespoliationMode]] = None,
      link_watermasses: Option[Seq[StationWatermass]] = None,
      link_lithology: Option[Seq[Lithology]] = None,
      link_lithologicType: Option[Seq[LithologicType]] = None,
      link_geo: Option[Seq[GeoData]] = None,
      link_contacts: Option[Seq[StationContacts]] = None,
      link_locations: Option[Seq[StationLocation]] = None
    ) {

  /**
   * Arguments are matched to the primary constructor by position, so adding, removing or
   * reordering a field there means changing this list in the same order. hydro.id is wrapped in
   * Some, so instances built here always have a defined id, which getLinks depends on.
   */
  def this(hydro : HydroStation, links : HydroStationLinks) =
    this(Some(hydro.id), hydro.code, hydro.name, hydro.stationType, hydro.creationDate, hydro.closeDate, hydro.x,
      hydro.y, hydro.projection, hydro.altitude, hydro.comment, hydro.townCode, hydro.contactCode, hydro.localization,
      hydro.watershedCode, hydro.watercourseName, hydro.watershedCode2, hydro.pk, hydro.watershedArea, hydro.ponctual,
      hydro.hydroCalculation, hydro.countryCode, hydro.qualitointerCode, hydro.updateLogin, hydro.updateDate,
      hydro.waterpointType, hydro.hydroObjectNature, hydro.declarationTownCode, hydro.jobExecutionId, links.link_work,
      links.link_contributors, links.link_altimetrySystems, links.link_landmarks, links.link_networks,
      links.link_measureMethod, links.link_despoliationModes, links.link_watermasses, links.link_lithology,
      links.link_lithologicType, links.link_geo, links.link_contacts, links.link_locations)

  /**
   * Builds the links bundle from HydroStationLinks with no arguments, so each link field takes
   * whatever default that class declares.
   */
  def this(hydro : HydroStation) = this(hydro, HydroStationLinks())

  /**
   * Calls id.get, so it throws NoSuchElementException when id is None. It can only be called on
   * instances whose id is set, such as those built from a HydroStation. The link sequences are
   * passed through as they are, including None values.
   */
  def getLinks : HydroStationLinks =
    HydroStationLinks(id.get, link_work, link_contributors, link_altimetrySystems, link_landmarks, link_networks,
      link_measureMethod, link_despoliationModes, link_watermasses, link_lithology, link_lithologicType, link_geo,
      link_contacts, link_locations)
}

object HydroStationWithLinks {
  /**
   * Jsonx.formatCaseClass derives the format, which handles case classes with more fields than
   * Play's standard Json.format macro accepts.
   */
  implicit val format: Format[HydroStationWithLinks] = Jsonx.formatCaseClass[HydroStationWithLinks]
}
