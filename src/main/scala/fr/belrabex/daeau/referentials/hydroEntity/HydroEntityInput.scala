/*
 * Describes the JSON input for a hydrogeological entity and turns it into a HydroEntity. The
 * companion's implicit Reads decode either a bare entity object or an update wrapper holding a
 * code and a nested entity. Decoding is done first, then toHydrologicalEntity copies every field
 * positionally into the domain type.
 */
package fr.belrabex.daeau.referentials.hydroEntity

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

/**
 * Only code is required. All 34 other fields are Option, so a payload with just {"code": 5}
 * decodes, with every other field None.
 */
case class HydroEntityInput(code: Int, name: Option[String], status: Option[Int],
                            creationDate: Option[DateTime],
                            updateDate: Option[DateTime],
                            author: Option[String],
                            nature: Option[Int],
                            state: Option[Int],
                            structure: Option[Int],
                            generality: Option[String],
                            denomination: Option[String],
                            dominantType: Option[Int],
                            thicknessWetAverage: Option[Double],
                            thicknessWetMin: Option[Double],
                            thicknessWetMax: Option[Double],
                            accessDepthAverage: Option[Double],
                            accessDepthMin: Option[Double],
                            accessDepthMax: Option[Double],
                            transmissivityAverage: Option[Double],
                            transmissivityMin: Option[Double],
                            transmissivityMax: Option[Double],
                            permeabilityAverage: Option[Double],
                            permeabilityMin: Option[Double],
                            permeabilityMax: Option[Double],
                            usefulPorositeAverage: Option[Double],
                            usefulPorositeMin: Option[Double],
                            usefulPorositeMax: Option[Double],
                            superpipeStorageCoefficientAverage: Option[Double],
                            superpipeStorageCoefficientMin: Option[Double],
                            superpipeStorageCoefficientMax: Option[Double],
                            area: Option[Double],
                            comment: Option[String],
                            stratiLocalName: Option[String],
                            poolType: Option[Double],
                            sandreCode: Option[String]) {

}

/**
 * Keeping the implicits in the companion puts them in implicit scope for Reads[HydroEntityInput]
 * and Reads[(Int, HydroEntityInput)] without an import.
 */
object HydroEntityInput {
  /**
   * The class has 35 fields, more than the 22 that the functional builder's tupled combinators can
   * take, so Jsonx.formatCaseClass derives the format instead. The result is typed as Reads, which
   * exposes only decoding. The update Reads below picks this up implicitly for its nested
   * "hydrogeologicalEntity" value.
   */
  implicit val readHydrologicalEntity: Reads[HydroEntityInput] = Jsonx.formatCaseClass[HydroEntityInput]

  // Reads an update payload: the entity code plus the entity under "hydrogeologicalEntity"
  implicit val readUpdateHydrologicalEntity: Reads[(Int, HydroEntityInput)] = (
    (JsPath \ "code").read[Int] and
      (JsPath \ "hydrogeologicalEntity").read[HydroEntityInput]
    ).tupled

  /**
   * Arguments are passed by position, so their order must match HydroEntity's constructor
   * parameters exactly. Eighteen fields share the type Option[Double], so swapping two of them,
   * such as transmissivityMin and transmissivityMax, still compiles but silently stores each value
   * in the other's slot. Adding a field means inserting it at the same position here and in
   * HydroEntity.
   */
  def toHydrologicalEntity(hydrologicalEntityInput: HydroEntityInput): HydroEntity = {
    HydroEntity(
      hydrologicalEntityInput.code,
      hydrologicalEntityInput.name,
      hydrologicalEntityInput.status,
      hydrologicalEntityInput.creationDate,
      hydrologicalEntityInput.updateDate,
      hydrologicalEntityInput.author,
      hydrologicalEntityInput.nature,
      hydrologicalEntityInput.state,
      hydrologicalEntityInput.structure,
      hydrologicalEntityInput.generality,
      hydrologicalEntityInput.denomination,
      hydrologicalEntityInput.dominantType,
      hydrologicalEntityInput.thicknessWetAverage,
      hydrologicalEntityInput.thicknessWetMin,
      hydrologicalEntityInput.thicknessWetMax,
      hydrologicalEntityInput.accessDepthAverage,
      hydrologicalEntityInput.accessDepthMin,
      hydrologicalEntityInput.accessDepthMax,
      hydrologicalEntityInput.transmissivityAverage,
      hydrologicalEntityInput.transmissivityMin,
      hydrologicalEntityInput.transmissivityMax,
      hydrologicalEntityInput.permeabilityAverage,
      hydrologicalEntityInput.permeabilityMin,
      hydrologicalEntityInput.permeabilityMax,
      hydrologicalEntityInput.usefulPorositeAverage,
      hydrologicalEntityInput.usefulPorositeMin,
      hydrologicalEntityInput.usefulPorositeMax,
      hydrologicalEntityInput.superpipeStorageCoefficientAverage,
      hydrologicalEntityInput.superpipeStorageCoefficientMin,
      hydrologicalEntityInput.superpipeStorageCoefficientMax,
      hydrologicalEntityInput.area,
      hydrologicalEntityInput.comment,
      hydrologicalEntityInput.stratiLocalName,
      hydrologicalEntityInput.poolType,
      hydrologicalEntityInput.sandreCode
    )
  }

}
