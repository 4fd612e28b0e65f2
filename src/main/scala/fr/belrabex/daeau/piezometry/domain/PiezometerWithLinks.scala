/*
 * Joins a piezometer's own attributes and its linked station records into one flat record that
 * Play JSON can read and write. The auxiliary constructors build it from a `Piezometer` plus a
 * `PiezometerLinks`, or from a `Piezometer` alone. `getLinks` goes the other way and rebuilds a
 * `PiezometerLinks` from the link fields, keyed by the piezometer id. `controlErrors` travels with
 * the record but is dropped in both directions: the constructors set it to `None`, and `getLinks`
 * does not pass it on.
 */
package fr.belrabex.daeau.piezometry.domain

import fr.belrabex.daeau.piezometry.model.Piezometer
import fr.belrabex.daeau.station.links.accessibilities._
import fr.belrabex.daeau.station.links.altimetrySystem._
import fr.belrabex.daeau.station.links.aquifer._
import fr.belrabex.daeau.station.links.arrangements._
import fr.belrabex.daeau.station.links.casings.Casing
import fr.belrabex.daeau.station.links.contacts.StationContacts
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.despoliationMode.DespoliationMode
import fr.belrabex.daeau.station.links.functions.StationFunction
import fr.belrabex.daeau.station.links.geo.GeoData
import fr.belrabex.daeau.station.links.hydroEntity.StationHydroEntity
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.links.lithologicType._
import fr.belrabex.daeau.station.links.lithology._
import fr.belrabex.daeau.station.links.locations.StationLocation
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod
import fr.belrabex.daeau.station.links.network.StationNetwork
import fr.belrabex.daeau.station.links.tempRef._
import fr.belrabex.daeau.station.links.usages._
import fr.belrabex.daeau.station.links.watermass._
import fr.belrabex.daeau.station.links.work.StationWorkLink
import org.joda.time.DateTime
import play.api.libs.json._
import ai.x.play.json.Jsonx

/**
 * `code` and `id` are the only parameters without defaults, so callers of the primary constructor
 * must pass them, even if as `None`. The scalar fields mirror those read from `Piezometer`. Each
 * `link_` field is an `Option[Seq]`, so a missing list (`None`) stays distinct from an empty one
 * (`Some(Nil)`).
 */
case class PiezometerWithLinks (
    code: Option[String],
    id: Option[Int],
    name: Option[String] = None,
    nature: Option[Int] = None,
    creation: Option[DateTime] = None,
    close: Option[DateTime] = None,
    x: Option[Double] = None,
    y: Option[Double] = None,
    projection: Option[Int] = None,
    altitude: Option[Double] = None,
    cote: Option[Int] = None,
    fieldMode: Option[Int] = None,
    comment: Option[String] = None,
    townCode: Option[String] = None,
    contactCode: Option[Int] = None,
    designation: Option[String] = None,
    waterSourceType: Option[String] = None,
    watershedCode: Option[Double] = None,
    address: Option[String] = None,
    localization: Option[String] = None,
    countryCode: Option[String] = None,
    qualitointerCode: Option[String] = None,
    jobExecutionId: Option[Int] = None,
    stateCode: Option[Double] = None,
    updateLogin: Option[String] = None,
    updateDate: Option[DateTime] = None,
    previsionalVisitNumber: Option[Int] = None,
    declarationTownCode: Option[String] = None,
    link_work : Option[Seq[StationWorkLink]] = None,
    link_contributors : Option[Seq[StationContributorLink]] = None,
    link_altimetrySystems : Option[Seq[AltimetrySystem]] = None,
    link_landmarks : Option[Seq[Landmark]] = None,
    link_networks : Option[Seq[StationNetwork]] = None,
    link_measureMethod : Option[Seq[MeasureMethod]] = None,
    link_despoliationModes : Option[Seq[DespoliationMode]] = None,
    link_watermasses : Option[Seq[StationWatermass]] = None,
    link_lithology : Option[Seq[Lithology]] = None,
    link_lithologicType : Option[Seq[LithologicType]] = None,
    link_casings : Option[Seq[Casing]] = None,
    link_functions : Option[Seq[StationFunction]] = None,
    link_usages : Option[Seq[Usage]] = None,
    link_arrangements : Option[Seq[Arrangement]] = None,
    link_accessibilities : Option[Seq[Accessibilities]] = None,
    link_geo : Option[Seq[GeoData]] = None,
    link_contacts: Option[Seq[StationContacts]] = None,
    link_locations : Option[Seq[StationLocation]] = None,
    link_aquifers : Option[Seq[StationAquifer]] = None,
    link_hydroEntity : Option[Seq[StationHydroEntity]] = None,
    link_tempRefs : Option[Seq[StationTempRef]] = None,
    controlErrors: Option[Seq[ControlError]] = None
) {
  /**
   * Copies every piezometer attribute and link list by position, so the argument order must match
   * the primary parameter list exactly. Adding or reordering a field there means changing this
   * call, and the `getLinks` call, to match. `code` and `id` are wrapped in `Some`, so an instance
   * built here always has an id, and `getLinks` on it will not fail.
   */
  def this(piezo: Piezometer, links: PiezometerLinks) = {
    this(
      Some(piezo.code),
      Some(piezo.id),
      piezo.name,
      piezo.nature,
      piezo.creation,
      piezo.close,
      piezo.x,
      piezo.y,
      piezo.projection,
      piezo.altitude,
      piezo.cote,
      piezo.fieldMode,
      piezo.comment,
      piezo.townCode,
      piezo.contactCode,
      piezo.designation,
      piezo.waterSourceType,
      piezo.watershedCode,
      piezo.address,
      piezo.localization,
      piezo.countryCode,
      piezo.qualitointerCode,
      piezo.jobExecutionId,
      piezo.stateCode,
      piezo.updateLogin,
      piezo.updateDate,
      piezo.previsionalVisitNumber,
      piezo.declarationTownCode,
      links.link_work,
      links.link_contributors,
      links.link_altimetrySystems,
      links.link_landmarks,
      links.link_networks,
      links.link_measureMethod,
      links.link_despoliationModes,
      links.link_watermasses,
      links.link_lithology,
      links.link_lithologicType,
      links.link_casings,
      links.link_functions,
      links.link_usages,
      links.link_arrangements,
      links.link_accessibilities,
      links.link_geo,
      links.link_contacts,
      links.link_locations,
      links.link_aquifers,
      links.link_hydroEntity,
      links.link_tempRefs,
      None
    )
  }

  /**
   * Builds a record for a piezometer with no supplied links. The link fields take whatever values
   * `PiezometerLinks()` gives by default.
   */
  def this(piezo: Piezometer) = {
    this (piezo, PiezometerLinks())
  }

  /**
   * `id.get` throws `NoSuchElementException` when `id` is `None`, for example on an instance
   * decoded from JSON that had no `id` key. The link fields are passed through unchanged, and the
   * final argument is always `None`. For example, `new PiezometerWithLinks(p, l).getLinks` returns
   * the same link lists as `l`, keyed by `p.id`.
   */
  def getLinks = {
    PiezometerLinks(
      id.get,
      link_work,
      link_contributors,
      link_altimetrySystems,
      link_landmarks,
      link_networks,
      link_measureMethod,
      link_despoliationModes,
      link_watermasses,
      link_lithology,
      link_lithologicType,
      link_casings,
      link_functions,
      link_usages,
      link_arrangements,
      link_accessibilities,
      link_geo,
      link_contacts,
      link_locations,
      link_aquifers,
      link_hydroEntity,
      link_tempRefs,
      None
    )
  }
}

object PiezometerWithLinks {
  /**
   * `Jsonx.formatCaseClass` derives both reading and writing for all parameters. It is used
   * instead of Play's `Json.format` macro, which cannot handle a case class with this many fields.
   * Optional fields that are absent in the input decode as `None`.
   */
  implicit val format: Format[PiezometerWithLinks] = Jsonx.formatCaseClass[PiezometerWithLinks]
}
