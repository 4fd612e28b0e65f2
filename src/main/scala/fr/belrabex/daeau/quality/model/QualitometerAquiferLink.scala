/*
 * Converts qualitometer–aquifer links between database rows, read through the `codequalitometre`
 * and `codeaquifere` columns, and JSON objects keyed `idQualito` and `idAquifer`.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
  * Qualitometer aquifer link
  * @param idQualito - qualitometer id
  * @param idAquifer - aquifer id
  */
case class QualitometerAquiferLink (
  idQualito  : Double,
  idAquifer  : Double
)

object QualitometerAquiferLink {
  /**
   * The row must hold both columns as values Anorm can read as `Double`, or the parse fails.
   */
  val parser: RowParser[QualitometerAquiferLink] = {
      get[Double]("codequalitometre") ~
      get[Double]("codeaquifere") map {
      case idQualito ~ idAquifer =>
        QualitometerAquiferLink(idQualito, idAquifer)
    }
  }
  implicit val qualitometereAquiferLinkWrites: Writes[QualitometerAquiferLink] = Jsonx.formatCaseClass[QualitometerAquiferLink]

  /**
   * Reads both keys as numbers; a missing or non-numeric key yields a `JsError`.
   */
  implicit val qualitometereAquiferLinkReads: Reads[QualitometerAquiferLink] = (
    (JsPath \ "idQualito").read[Double] and
      (JsPath \ "idAquifer").read[Double]
    )(QualitometerAquiferLink.apply _)
}
