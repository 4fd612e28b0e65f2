/*
 * Models a threshold update request and its JSON handling, including a reader that takes a body's
 * "input" array of updates together with its "login" string.
 */
package fr.belrabex.daeau.quality.threshold

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class ThresholdUpdateInput(dataType: String,
                                updateType: String,
                                thresholdInput: Option[ThresholdInput],
                                parameterThresholdInput: Option[ParameterThresholdInput])

object ThresholdUpdateInput {

  implicit val format: Format[ThresholdUpdateInput] = Jsonx.formatCaseClass[ThresholdUpdateInput]

  import play.api.libs.functional.syntax._
  import play.api.libs.json._
  /**
   * Fails unless both fields are present, and yields the updates first, then the login.
   */
  val inputReads: Reads[(Seq[ThresholdUpdateInput], String)] = {
    ((JsPath \ "input").read[Seq[ThresholdUpdateInput]] and
      (JsPath \ "login").read[String]).tupled
  }
}
