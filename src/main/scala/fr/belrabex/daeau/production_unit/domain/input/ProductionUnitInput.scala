/*
 * Describes one production unit as a flat record where every field is optional, and supplies the
 * JSON conversions for it. The companion object holds two implicits: a full read/write format for
 * the whole record, and a separate reader that pulls only a required integer id and a list of
 * station-contributor links from a JSON object.
 */
package fr.belrabex.daeau.production_unit.domain.input

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Every field defaults to None, except contributors, which defaults to Some(Seq()). So a unit
 * built without contributors holds an empty list rather than no value.
 */
case class ProductionUnitInput(id: Option[Int] = None, code: Option[String] = None, name: Option[String] = None,
                               productionUnitType: Option[Int] = None, directUsage: Option[Int] = None,
                               waterNature: Option[Int] = None, controlFrequency: Option[Int] = None,
                               realisedFrequency: Option[Int] = None, decretFrequency: Option[Int] = None,
                               description: Option[String] = None, startDate: Option[DateTime] = None,
                               authorizedFlow: Option[Double] = None, annualWaterAmountExploited: Option[Double] = None,
                               perimeter: Option[String] = None, nbStationInService: Option[Int] = None,
                               comments: Option[String] = None, contextType: Option[Int] = None,
                               hydrogeologicalEntity: Option[Int] = None, captive: Option[String] = None,
                               aquiferType: Option[Int] = None, watershedArea: Option[Double] = None,
                               watermass: Option[Int] = None, hydrographicZone: Option[String] = None,
                               hydrographicContextDescription: Option[String] = None, owner: Option[Double] = None,
                               exploitationCode: Option[Double] = None, x: Option[Double] = None,
                               y: Option[Double] = None, projection: Option[Double] = None,
                               mnemonic: Option[String] = None, townCode : Option[String] = None,
                               declarationTownCode: Option[String] = None,
                               prefectoralArrestDate: Option[DateTime] = None, arrestDuration: Option[Int] = None,
                               volumeAllowDay : Option[Double] = None, statusCode: Option[Int] = None,
                               max3hCapacity: Option[Double] = None, dataOrigin: Option[String] = None,
                               status : Option[Int] = None, statusLogin : Option[String] = None,
                               statusDate : Option[DateTime] =  None,
                               contributors: Option[Seq[StationContributorLink]] = Some(Seq()))

object ProductionUnitInput {
  // more than 22 fields: Json.format cannot handle it, Jsonx does
  implicit val productionUnitInputFormat: Format[ProductionUnitInput] = Jsonx.formatCaseClass[ProductionUnitInput]
  /**
   * Reads a pair of type (Int, Seq[StationContributorLink]) from the keys "id" and
   * "distributionUnit", not "contributors". Both keys are required, so if either is missing or has
   * the wrong type, the result is a JsError rather than a default. A Reads for
   * StationContributorLink must be in implicit scope.
   */
  implicit val productionUnitAndIdReader = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "distributionUnit").read[Seq[StationContributorLink]]
    ).tupled
}
