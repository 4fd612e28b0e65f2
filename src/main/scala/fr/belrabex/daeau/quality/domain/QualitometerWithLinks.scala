/*
 * Holds a qualitometer and all its station links in one flat case class. The secondary constructor
 * merges a stored Qualitometer with its QualitometerLinks, and getLinks splits the link lists back
 * out into a QualitometerLinks under the same id. Both conversions pass their arguments by
 * position. So the order of the fields declared here, the constructor's arguments and getLinks'
 * arguments must stay aligned whenever a field is added, removed or moved.
 */
package fr.belrabex.daeau.quality.domain

import fr.belrabex.daeau.quality.model.{Point, Qualitometer}
import fr.belrabex.daeau.station.links.accessibilities.Accessibilities
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.belrabex.daeau.station.links.aquifer.StationAquifer
import fr.belrabex.daeau.station.links.arrangements.Arrangement
import fr.belrabex.daeau.station.links.casings.Casing
import fr.belrabex.daeau.station.links.contacts.StationContacts
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.functions.StationFunction
import fr.belrabex.daeau.station.links.geo.GeoData
import fr.belrabex.daeau.station.links.hydroEntity.StationHydroEntity
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.links.lithologicType.LithologicType
import fr.belrabex.daeau.station.links.lithology.Lithology
import fr.belrabex.daeau.station.links.locations.StationLocation
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod
import fr.belrabex.daeau.station.links.network.StationNetwork
import fr.belrabex.daeau.station.links.usages.Usage
import fr.belrabex.daeau.station.links.watermass.StationWatermass
import fr.belrabex.daeau.station.links.work.StationWorkLink
import org.joda.time.DateTime

/**
 * A qualitometer with its links: the fields of Qualitometer, then the link lists of
 * QualitometerLinks. id is None for a qualitometer not stored yet.
 */
case class QualitometerWithLinks(
  id: Option[Double],
  code: String,
  name: Option[String] = None,
  nature: Option[Double] = None,
  creation: Option[DateTime] = None,
  close: Option[DateTime] = None,
  x: Option[Double] = None,
  y: Option[Double] = None,
  projection: Option[Double] = None,
  altitude: Option[Double] = None,
  comment: Option[String] = None,
  townCode: Option[String] = None,
  designation: Option[String] = None,
  startDepth: Option[Double] = None,
  endDepth: Option[Double] = None,
  recommendDepth: Option[Double] = None,
  finality: Option[String] = None,
  qualitometerType: Option[Double] = None,
  waterSourceType: Option[String] = None,
  address: Option[String] = None,
  fieldMode: Option[Double] = None,
  stateCode: Option[Double] = None,
  location: Option[String] = None,
  contactCode: Option[Double] = None,
  stationType: Option[String] = None,
  her1: Option[Double] = None,
  her2: Option[Double] = None,
  hydroCode: Option[String] = None,
  strahlerRank: Option[Double] = None,
  strahlerValue: Option[Int] = None,
  frType: Option[Double] = None,
  canal: Option[String] = None,
  niveautypologiquetheo: Option[Double] = None,
  pk: Option[Double] = None,
  watershedSurfaceArea: Option[Double] = None,
  watershed: Option[Double] = None,
  watershed2: Option[Double] = None,
  watershed3: Option[Double] = None,
  watershed4: Option[Double] = None,
  slope: Option[Double] = None,
  qualityCode: Option[Double] = None,
  representativenessCode: Option[Double] = None,
  confidential: Option[String] = None,
  countryCode: Option[String] = None,
  qualitointerCode: Option[String] = None,
  river: Option[String] = None,
  updateLogin: Option[String] = None,
  updateDate: Option[DateTime] = None,
  calciumClass: Option[Int] = None,
  fishCode: Option[Int] = None,
  jobExecutionId: Option[Int] = None,
  previsionalVisitNumber: Option[Int] = None,
  declarationTownCode: Option[String] = None,
  link_work: Option[Seq[StationWorkLink]] = None,
  link_contributors: Option[Seq[StationContributorLink]] = None,
  link_altimetrySystems: Option[Seq[AltimetrySystem]] = None,
  link_landmarks: Option[Seq[Landmark]] = None,
  link_networks: Option[Seq[StationNetwork]] = None,
  link_measureMethod: Option[Seq[MeasureMethod]] = None,
  link_watermasses: Option[Seq[StationWatermass]] = None,
  link_lithology: Option[Seq[Lithology]] = None,
  link_lithologicType: Option[Seq[LithologicType]] = None,
  link_casings: Option[Seq[Casing]] = None,
  link_functions: Option[Seq[StationFunction]] = None,
  link_usages: Option[Seq[Usage]] = None,
  link_arrangements: Option[Seq[Arrangement]] = None,
  link_accessibilities: Option[Seq[Accessibilities]] = None,
  link_geo: Option[Seq[GeoData]] = None,
  link_contacts: Option[Seq[StationContacts]] = None,
  link_locations: Option[Seq[StationLocation]] = None,
  link_aquifers: Option[Seq[StationAquifer]] = None,
  link_hydroEntity: Option[Seq[StationHydroEntity]] = None,
  link_samplePoints: Option[Seq[Point]] = None
) {

  /**
   * Used when a stored qualitometer and its links are loaded separately. The qualitometer's own
   * fields come first, then the link lists. Each list is passed through as the same Option it has
   * in links, so a list that links leaves as None stays None here rather than becoming an empty
   * Seq.
   */
  def this(q: Qualitometer, links: QualitometerLinks) =
    // q.id is wrapped in Some, so a value built this way always has an id and getLinks can be
    // called on it. Arguments are positional and many neighbours share a type: watershed,
    // watershed2, watershed3 and watershed4 are all Option[Double]. A swapped pair would still
    // compile and silently store values in the wrong field.
    this(Some(q.id), q.code, q.name, q.nature, q.creation, q.close, q.x, q.y, q.projection, q.altitude, q.comment,
      q.townCode, q.designation, q.startDepth, q.endDepth, q.recommendDepth, q.finality, q.qualitometerType,
      q.waterSourceType, q.address, q.fieldMode, q.stateCode, q.location, q.contactCode, q.stationType, q.her1, q.her2,
      q.hydroCode, q.strahlerRank, q.strahlerValue, q.frType, q.canal, q.niveautypologiquetheo, q.pk,
      q.watershedSurfaceArea, q.watershed, q.watershed2, q.watershed3, q.watershed4, q.slope, q.qualityCode,
      q.representativenessCode, q.confidential, q.countryCode, q.qualitointerCode, q.river, q.updateLogin,
      q.updateDate, q.calciumClass, q.fishCode, q.jobExecutionId, q.previsionalVisitNumber, q.declarationTownCode,
      links.link_work, links.link_contributors, links.link_altimetrySystems, links.link_landmarks, links.link_networks,
      links.link_measureMethod, links.link_watermasses, links.link_lithology, links.link_lithologicType,
      links.link_casings, links.link_functions, links.link_usages, links.link_arrangements,
      links.link_accessibilities, links.link_geo, links.link_contacts, links.link_locations, links.link_aquifers,
      links.link_hydroEntity, links.link_samplePoints)

  /**
   * The links of this qualitometer; id.get throws when id is None.
   */
  def getLinks: QualitometerLinks =
    // The id goes first, followed by the same twenty link lists in the order the secondary
    // constructor reads them. So new QualitometerWithLinks(q, links).getLinks carries q.id and the
    // lists that links held. None of the qualitometer's own fields, such as code or name, are part
    // of the result.
    QualitometerLinks(id.get, link_work, link_contributors, link_altimetrySystems, link_landmarks, link_networks,
      link_measureMethod, link_watermasses, link_lithology, link_lithologicType, link_casings, link_functions,
      link_usages, link_arrangements, link_accessibilities, link_geo, link_contacts, link_locations, link_aquifers,
      link_hydroEntity, link_samplePoints)
}

