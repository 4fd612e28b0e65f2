/*
 * Models a habilitation as three strings and gives it Play JSON Writes and Reads. Both map each
 * field to a JSON key of the same name.
 */
package fr.belrabex.daeau.user.model

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, Writes}

case class Habilitation (habilitationType: String,
                         parameter: String,
                         title: String)

object Habilitation {
  implicit val habilitationWrites: Writes[Habilitation] = (
    (JsPath \ "habilitationType").write[String] and
      (JsPath \ "parameter").write[String] and
      (JsPath \ "title").write[String]
    )(unlift(Habilitation.unapply))

  /**
   * All three keys are required strings. Reading {"habilitationType":"x","parameter":"y"} gives a
   * JsError for the missing title, not a Habilitation.
   */
  implicit val habilitationReads: Reads[Habilitation] = (
    (JsPath \ "habilitationType").read[String] and
      (JsPath \ "parameter").read[String] and
      (JsPath \ "title").read[String]
    )(Habilitation.apply _)
}
