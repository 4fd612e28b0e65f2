/*
 * Parses usage records from JSON, pairing a macro-derived format for one record with a reader that
 * turns a payload of id, user and usages into a tuple.
 */
package fr.belrabex.daeau.installation.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class UsageInput(startDate: Option[DateTime],
                      endDate: Option[DateTime],
                      usageCode: Option[Int],
                      descriptive: Option[String])

object UsageInput {
  implicit val usageInputFormat: Format[UsageInput] = Jsonx.formatCaseClass[UsageInput]

  /**
   * Fails unless "id", "user" and "usages" are all present and well-typed; each usage element is
   * parsed through usageInputFormat.
   */
  implicit val usagesInputRead: Reads[(Int, String, Seq[UsageInput])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "usages").read[Seq[UsageInput]]
    ).tupled
}
