/*
 * Describes one well casing with every field optional, plus JSON formats for a single casing and
 * for an id/user/casings batch.
 */
package fr.belrabex.daeau.installation.domain.input

import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class CasingInput(order: Option[Int], startDepth: Option[Double], endDepth: Option[Double],
                       aquiferCode: Option[Int], aquiferRoof: Option[Double],
                       aquiferFloor: Option[Double], internalCasingDiameter: Option[Double],
                       externalCasingDiameter: Option[Double], strainers: Option[Boolean],
                       materialCode: Option[Int], cementing: Option[Boolean], column: Option[Int])

object CasingInput {
  implicit val casingInputFormat: Format[CasingInput] = Jsonx.formatCaseClass[CasingInput]
  /**
   * Decodes an object like {"id": 3, "user": "x", "casings": [...]} into a tuple, failing if any
   * key is missing or mistyped; each casing uses casingInputFormat, which must stay declared above
   * because this val is initialised in order.
   */
  implicit val casingsRead: Reads[(Int, String, Seq[CasingInput])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "casings").read[Seq[CasingInput]]
    ).tupled
}
