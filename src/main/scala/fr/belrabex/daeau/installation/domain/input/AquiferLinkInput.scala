/*
 * Defines an aquifer link whose fields are all optional, with Play JSON codecs for one link and
 * for a request that carries an id, a user and a list of links.
 */
package fr.belrabex.daeau.installation.domain.input

import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax.toFunctionalBuilderOps
import play.api.libs.json.{Format, JsPath, Reads}

case class AquiferLinkInput(
    aquiferId: Option[Int],
    order: Option[Int],
    depth: Option[Double],
    comment: Option[String])
object AquiferLinkInput {
  implicit val aquiferInputFormat: Format[AquiferLinkInput] = Jsonx.formatCaseClass[AquiferLinkInput]

  /**
   * Read as a tuple, e.g. {"id":3,"user":"u","aquifers":[]} gives (3, "u", empty Seq); a missing
   * or wrongly typed key makes the read fail.
   */
  implicit val aquiferRead: Reads[(Int, String, Seq[AquiferLinkInput])] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "aquifers").read[Seq[AquiferLinkInput]]).tupled
}
