/*
 * Maps lithology entries to and from JSON, and reads a body carrying an id, a user and a list of
 * entries.
 */
package fr.belrabex.daeau.installation.domain.input

import play.api.libs.json.{Format, JsPath, Reads}
import ai.x.play.json.Jsonx

import play.api.libs.functional.syntax._

case class LithologyInput (
  lithologyCode      : Option[Int],
  order              : Option[Int],
  thickness          : Option[Double],
  comment            : Option[String]
)

object LithologyInput {
  implicit val lithologyInputFormat: Format[LithologyInput] = Jsonx.formatCaseClass[LithologyInput]

  /**
   * Fails unless id, user and lithologies all parse; errors from every failing path are collected
   * together.
   */
  implicit val lithologiesRead: Reads[(Int, String, Seq[LithologyInput])] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "user").read[String]  and
    (JsPath \ "lithologies").read[Seq[LithologyInput]]
  ).tupled
}
