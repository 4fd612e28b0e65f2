/*
 * Holds four optional cartography strings and the JSON codecs for them, including a reader for a
 * payload that wraps a list of them with an id and user.
 */
package fr.belrabex.daeau.installation.domain.input

import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class CartographyDataInput(
    ignMap: Option[String],
    geologicalMap: Option[String],
    parcel: Option[String],
    section: Option[String]
)

object CartographyDataInput {
  implicit val cartographyDataFormat = Jsonx.formatCaseClass[CartographyDataInput]
  /**
   * Reads a tuple of id, user and the list; each element is decoded with the format defined above.
   */
  implicit val cartographyDataRead = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "cartographyData").read[Seq[CartographyDataInput]]
  ).tupled
}
