/*
 * Gives a production unit its outward JSON shape: a flat record of optional attributes plus an
 * optional list of contributor links, built from the ProductionUnit model by copying each field
 * across and attaching the contributors passed in. The companion derives a Jsonx format used as
 * the implicit Writes. It also holds three small Reads that pull an id, an id with a user, or an
 * id, user and optional userMode out of a JSON value; these do not depend on the output type.
 */
package fr.belrabex.daeau.production_unit.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.production_unit.model.ProductionUnit
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * The contributors default of None means a value built without it carries no contributor list,
 * while toProductionUnitOutPut always sets one.
 */
case class ProductionUnitOutput (
    id: Int,
    code: Option[String],
    name: Option[String],
    productionUnitType: Option[Int],
    directUsage: Option[Int],
    waterNature: Option[Int],
    controlFrequency: Option[Int],
    realisedFrequency: Option[Int],
    decretFrequency: Option[Int],
    description: Option[String],
    startDate: Option[DateTime],
    authorizedFlow: Option[Double],
    annualWaterAmountExploited: Option[Double],
    perimeter: Option[String],
    nbStationInService: Option[Int],
    comments: Option[String],
    contextType: Option[Int],
    hydrogeologicalEntity: Option[Int],
    captive: Option[String],
    aquiferType: Option[Int],
    watershedArea: Option[Double],
    watermass: Option[Int],
    hydrographicZone: Option[String],
    hydrographicContextDescription: Option[String],
    owner: Option[Double],
    exploitationCode: Option[Double],
    x: Option[Double],
    y: Option[Double],
    projection: Option[Double],
    mnemonic: Option[String],
    townCode: Option[String],
    declarationTownCode: Option[String],
    prefectoralArrestDate: Option[DateTime],
    arrestDuration: Option[Int],
    volumeAllowDay: Option[Double],
    statusCode: Option[Int],
    max3hCapacity: Option[Double],
    dataOrigin: Option[String],
    status: Option[Int],
    statusLogin: Option[String],
    statusDate: Option[DateTime],
    contributors: Option[Seq[StationContributorLink]] = None)

object ProductionUnitOutput {
  // Generated format: reads collect every field error, writes drop null fields
  implicit val productionUnitOutputOutputWrites: Writes[ProductionUnitOutput] = Jsonx.formatCaseClass[ProductionUnitOutput]

  /**
   * Fails with a JsError when "id" is absent or is not an Int, e.g. {"id": 7} reads as 7.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Both keys are required, so {"id": 3, "user": "u"} reads as (3, "u") but {"id": 3} fails.
   */
  val idUserRead: Reads[(Int, String)] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]
      ).tupled
  /**
   * readNullable turns an absent or null userMode into None, so {"id": 3, "user": "u"} reads as
   * (3, "u", None), while a non-boolean userMode still fails.
   */
  val associationsRead: Reads[(Int, String, Option[Boolean])] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "userMode").readNullable[Boolean]
      ).tupled

  /**
   * An empty contributors Seq becomes Some(Seq()), not None, so it is kept as an empty list rather
   * than treated as missing.
   */
  def toProductionUnitOutPut(productionUnit: ProductionUnit, contributors: Seq[StationContributorLink]): ProductionUnitOutput = {
    // Arguments are positional, so their order must track the case class; neighbouring fields of
    // the same type, such as x, y and projection, would still compile if swapped.
    ProductionUnitOutput(
      productionUnit.id,
      productionUnit.code,
      productionUnit.name,
      productionUnit.productionUnitType,
      productionUnit.directUsage,
      productionUnit.waterNature,
      productionUnit.controlFrequency,
      productionUnit.realisedFrequency,
      productionUnit.decretFrequency,
      productionUnit.description,
      productionUnit.startDate,
      productionUnit.authorizedFlow,
      productionUnit.annualWaterAmountExploited,
      productionUnit.perimeter,
      productionUnit.nbStationInService,
      productionUnit.comments,
      productionUnit.contextType,
      productionUnit.hydrogeologicalEntity,
      productionUnit.captive,
      productionUnit.aquiferType,
      productionUnit.watershedArea,
      productionUnit.watermass,
      productionUnit.hydrographicZone,
      productionUnit.hydrographicContextDescription,
      productionUnit.owner,
      productionUnit.exploitationCode,
      productionUnit.x,
      productionUnit.y,
      productionUnit.projection,
      productionUnit.mnemonic,
      productionUnit.townCode,
      productionUnit.declarationTownCode,
      productionUnit.prefectoralArrestDate,
      productionUnit.arrestDuration,
      productionUnit.volumeAllowDay,
      productionUnit.statusCode,
      productionUnit.max3hCapacity,
      productionUnit.dataOrigin,
      productionUnit.status,
      productionUnit.statusLogin,
      productionUnit.statusDate,
      Some(contributors)
    )
  }
}
