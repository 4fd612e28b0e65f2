/*
 * Defines JSON decoding for arrangement records, plus a reader that turns an id, a user and an
 * arrangement list into one tuple, decoding each list element with the single-arrangement format.
 */
package fr.belrabex.daeau.installation.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class ArrangementInput(startDate: Option[DateTime],
                            endDate: Option[DateTime],
                            descriptive: Option[String],
                            value: Option[Double],
                            arrangementType: Option[Double],
                            keyCode: Option[Double])

object ArrangementInput {
  implicit val arrangementInputFormat: Format[ArrangementInput] = Jsonx.formatCaseClass[ArrangementInput]

  /**
   * Fails the whole read if "id", "user" or "arrangements" is absent or mistyped.
   */
  implicit val arrangementsRead: Reads[(Int, String, Seq[ArrangementInput])] =
    ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String] and
      (JsPath \ "arrangements").read[Seq[ArrangementInput]]).tupled
}
