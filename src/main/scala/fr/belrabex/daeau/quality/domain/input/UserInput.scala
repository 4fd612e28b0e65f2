/*
 * Holds optional user fields with implicit Play JSON converters; missing or null keys parse as
 * None.
 */
package fr.belrabex.daeau.quality.domain.input
import ai.x.play.json.Jsonx
import play.api.libs.json.{Json, Reads, Writes}

case class UserInput (login: Option[String],
                      isAdmin: Option[String],
                      contributorCode: Option[Double],
                      error: Option[Int])

object UserInput {
  /**
   * Only the writing side of the Jsonx format is exposed; reading uses the Json.reads below.
   */
  implicit val userOutputWrites: Writes[UserInput] = Jsonx.formatCaseClass[UserInput]
  implicit val reads: Reads[UserInput] = Json.reads[UserInput]
}
