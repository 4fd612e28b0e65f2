/*
 * Gathers every kind of link list for one piezometer station into a single record and gives that
 * record a JSON format. Each link kind is an optional sequence, so one record can carry any subset
 * of them, keyed by idStation, along with control errors. The companion object supplies the
 * format. The wildcard imports bring each link type's companion members into scope, so the
 * derivation can find the element formats it needs.
 */
package fr.belrabex.daeau.piezometry.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.station.links.accessibilities.Accessibilities
import fr.belrabex.daeau.station.links.aquifer.StationAquifer
import fr.belrabex.daeau.station.links.contacts.StationContacts
import fr.belrabex.daeau.station.links.geo.GeoData
import fr.belrabex.daeau.station.links.hydroEntity.StationHydroEntity
import fr.belrabex.daeau.station.links.locations.StationLocation
import fr.belrabex.daeau.station.links.tempRef.StationTempRef
import fr.belrabex.daeau.station.links.arrangements.Arrangement
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.belrabex.daeau.station.links.casings.Casing
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.despoliationMode.DespoliationMode
import fr.belrabex.daeau.station.links.functions.StationFunction
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.links.lithologicType.LithologicType
import fr.belrabex.daeau.station.links.lithology.Lithology
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod
import fr.belrabex.daeau.station.links.network.StationNetwork
import fr.belrabex.daeau.station.links.usages.Usage
import fr.belrabex.daeau.station.links.watermass.StationWatermass
import fr.belrabex.daeau.station.links.work.StationWorkLink
import play.api.libs.json.Format
import fr.belrabex.daeau.station.links.landmark.Landmark._
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem._
import fr.belrabex.daeau.station.links.casings.Casing._
import fr.belrabex.daeau.station.links.contributor.StationContributorLink._
import fr.belrabex.daeau.station.links.despoliationMode.DespoliationMode._
import fr.belrabex.daeau.station.links.functions.StationFunction._
import fr.belrabex.daeau.station.links.lithologicType.LithologicType._
import fr.belrabex.daeau.station.links.lithology.Lithology._
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod._
import fr.belrabex.daeau.station.links.network.StationNetwork._
import fr.belrabex.daeau.station.links.usages.Usage._
import fr.belrabex.daeau.station.links.watermass.StationWatermass._
import fr.belrabex.daeau.station.links.work.StationWorkLink._
import fr.belrabex.daeau.station.links.arrangements.Arrangement._
import fr.belrabex.daeau.station.links.accessibilities.Accessibilities._
import fr.belrabex.daeau.station.links.geo.GeoData._
import fr.belrabex.daeau.station.links.contacts.StationContacts._
import fr.belrabex.daeau.station.links.locations.StationLocation._
import fr.belrabex.daeau.station.links.aquifer.StationAquifer._
import fr.belrabex.daeau.station.links.hydroEntity.StationHydroEntity._
import fr.belrabex.daeau.station.links.tempRef.StationTempRef._

/**
 * idStation defaults to 0 and every list defaults to None, so PiezometerLinks() is an empty
 * record. Callers set only the kinds they hold, for example PiezometerLinks(idStation = 12,
 * link_casings = Some(casings)). None and Some(Seq()) are different values: the first leaves the
 * kind absent, and the second holds an explicit empty list. idStation, twenty-one link lists and
 * controlErrors make twenty-three fields. The derived format takes its JSON keys from these field
 * names, so renaming a field changes the key.
 */
case class PiezometerLinks(
  idStation                   : Int                                      = 0,
  link_work                   : Option[Seq[StationWorkLink]]             = None,
  link_contributors           : Option[Seq[StationContributorLink]]       = None,
  link_altimetrySystems       : Option[Seq[AltimetrySystem]]              = None,
  link_landmarks              : Option[Seq[Landmark]]                     = None,
  link_networks               : Option[Seq[StationNetwork]]               = None,
  link_measureMethod          : Option[Seq[MeasureMethod]]                = None,
  link_despoliationModes      : Option[Seq[DespoliationMode]]             = None,
  link_watermasses            : Option[Seq[StationWatermass]]             = None,
  link_lithology              : Option[Seq[Lithology]]                    = None,
  link_lithologicType         : Option[Seq[LithologicType]]               = None,
  link_casings                : Option[Seq[Casing]]                       = None,
  link_functions              : Option[Seq[StationFunction]]              = None,
  link_usages                 : Option[Seq[Usage]]                        = None,
  link_arrangements           : Option[Seq[Arrangement]]                  = None,
  link_accessibilities        : Option[Seq[Accessibilities]]              = None,
  link_geo                    : Option[Seq[GeoData]]                      = None,
  link_contacts               : Option[Seq[StationContacts]]              = None,
  link_locations              : Option[Seq[StationLocation]]              = None,
  link_aquifers               : Option[Seq[StationAquifer]]               = None,
  link_hydroEntity            : Option[Seq[StationHydroEntity]]           = None,
  link_tempRefs               : Option[Seq[StationTempRef]]               = None,
  controlErrors               : Option[Seq[ControlError]]                = None
)

/**
 * The format is declared implicit in the companion, so any code that needs a
 * Format[PiezometerLinks] finds it through implicit scope without an extra import. It is derived
 * at compile time. A new field therefore compiles only if an implicit format for its element type
 * can be resolved here.
 */
object PiezometerLinks {
  // more than 22 fields, so Play's Json.format cannot be used here
  implicit val format: Format[PiezometerLinks] = Jsonx.formatCaseClass[PiezometerLinks]
}
