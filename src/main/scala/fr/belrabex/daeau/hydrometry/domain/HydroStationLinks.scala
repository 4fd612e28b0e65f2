/*
 * Groups the records linked to one hydrometric station into a single value and gives it a Play
 * JSON format. Each link kind is an optional sequence, so a value can carry any subset of them,
 * and the implicit format below lets it be read from or written to JSON as one object.
 */
package fr.belrabex.daeau.hydrometry.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.station.links.geo.GeoData
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.belrabex.daeau.station.links.contacts.StationContacts
import fr.belrabex.daeau.station.links.locations.StationLocation
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.despoliationMode.DespoliationMode
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.links.lithologicType.LithologicType
import fr.belrabex.daeau.station.links.lithology.Lithology
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod
import fr.belrabex.daeau.station.links.network.StationNetwork
import fr.belrabex.daeau.station.links.watermass.StationWatermass
import fr.belrabex.daeau.station.links.work.StationWorkLink

/**
 * Every parameter has a default, idStation 0.0 and each link None, so callers can name only the
 * links they hold; None and Some(Seq()) remain distinct values.
 */
case class HydroStationLinks(idStation: Double = 0.0,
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
                             link_locations: Option[Seq[StationLocation]] = None)

object HydroStationLinks {
  /**
   * The format is derived from this field list, so a field's name is its JSON key, and each
   * element type needs its own implicit Format in scope.
   */
  implicit val format = Jsonx.formatCaseClass[HydroStationLinks]
}
