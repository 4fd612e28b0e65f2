/*
 * Groups, for one station identified by idStation, optional lists of linked records of many kinds
 * (works, contributors, networks, geology, casings, contacts, locations, sample points and more),
 * and provides a JSON format for the whole group. Every field has a default, so a value can be
 * built from the station id alone and filled in with only the link kinds that are known.
 */
package fr.belrabex.daeau.quality.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.quality.model.Point
import fr.belrabex.daeau.station.links.accessibilities.Accessibilities
import fr.belrabex.daeau.station.links.arrangements.Arrangement
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.belrabex.daeau.station.links.casings.Casing
import fr.belrabex.daeau.station.links.aquifer.StationAquifer
import fr.belrabex.daeau.station.links.contacts.StationContacts
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.functions.StationFunction
import fr.belrabex.daeau.station.links.geo.GeoData
import fr.belrabex.daeau.station.links.hydroEntity.StationHydroEntity
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.links.lithology.Lithology
import fr.belrabex.daeau.station.links.lithologicType.LithologicType
import fr.belrabex.daeau.station.links.locations.StationLocation
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod
import fr.belrabex.daeau.station.links.network.StationNetwork
import fr.belrabex.daeau.station.links.usages.Usage
import fr.belrabex.daeau.station.links.watermass.StationWatermass
import fr.belrabex.daeau.station.links.work.StationWorkLink

/**
 * Each link is an Option of a Seq, so None (the link kind was not given) stays distinct from
 * Some(Seq()) (given, but with no entries). idStation is a Double that defaults to 0 when not set.
 */
case class QualitometerLinks(
  idStation: Double = 0,
  link_work:Option[Seq[StationWorkLink]] = None,
  link_contributors:Option[Seq[StationContributorLink]] = None,
  link_altimetrySystems:Option[Seq[AltimetrySystem]] = None,
  link_landmarks:Option[Seq[Landmark]] = None,
  link_networks:Option[Seq[StationNetwork]] = None,
  link_measureMethod:Option[Seq[MeasureMethod]] = None,
  link_watermasses:Option[Seq[StationWatermass]] = None,
  link_lithology:Option[Seq[Lithology]] = None,
  link_lithologicType:Option[Seq[LithologicType]] = None,
  link_casings:Option[Seq[Casing]] = None,
  link_functions:Option[Seq[StationFunction]] = None,
  link_usages:Option[Seq[Usage]] = None,
  link_arrangements:Option[Seq[Arrangement]] = None,
  link_accessibilities:Option[Seq[Accessibilities]] = None,
  link_geo:Option[Seq[GeoData]] = None,
  link_contacts:Option[Seq[StationContacts]] = None,
  link_locations:Option[Seq[StationLocation]] = None,
  link_aquifers:Option[Seq[StationAquifer]] = None,
  link_hydroEntity:Option[Seq[StationHydroEntity]] = None,
  link_samplePoints:Option[Seq[Point]] = None
)

/**
 * Companion object for [[QualitometerLinks]]
 */
object QualitometerLinks {
  /**
   * The implicit format supplies both JSON reading and writing, and is picked up wherever Play
   * JSON converts this class. Each field name, such as link_work, becomes its JSON key unchanged.
   */
  implicit val format = Jsonx.formatCaseClass[QualitometerLinks]
}
