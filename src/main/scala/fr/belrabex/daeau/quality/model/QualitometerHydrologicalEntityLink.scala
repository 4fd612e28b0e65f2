/*
 * Parses a qualitometer-to-hydrological-entity link from database rows with columns
 * codequalitometre and codeentitehydro, and converts it to and from JSON keyed idQualito and
 * idHydrologicalEntity.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, Writes}

case class QualitometerHydrologicalEntityLink(idQualito: Double,
                                              idHydrologicalEntity: Double)

object QualitometerHydrologicalEntityLink {
  val parser: RowParser[QualitometerHydrologicalEntityLink] = {
    // Both columns are read as Double, so a missing column or a null value makes the row fail to
    // parse.
    SqlParser.get[Double]("codequalitometre") ~
      SqlParser.get[Double]("codeentitehydro") map {
      case idQualito ~ idHydrologicalEntity =>
        QualitometerHydrologicalEntityLink(idQualito, idHydrologicalEntity)
    }
  }

  /**
   * The Writes takes the case class field names as keys, which match the keys the Reads expects.
   */
  implicit val qualitometereAquiferLinkWrites: Writes[QualitometerHydrologicalEntityLink] =
    Jsonx.formatCaseClass[QualitometerHydrologicalEntityLink]

  implicit val qualitometereAquiferLinkReads: Reads[QualitometerHydrologicalEntityLink] = (
    (JsPath \ "idQualito").read[Double] and
      (JsPath \ "idHydrologicalEntity").read[Double]
    )(QualitometerHydrologicalEntityLink.apply _)
}
