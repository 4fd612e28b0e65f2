/*
 * Holds a threshold record whose fields are all optional, with a Play JSON Format so the record
 * can be read from and written to JSON.
 */
package fr.belrabex.daeau.quality.threshold

import ai.x.play.json.Jsonx
import play.api.libs.json.Format
case class ThresholdInput(code: Option[Int],
                          name: Option[String],
                          comment: Option[String],
                          referenceCode: Option[String],
                          status: Option[Int],
                          thresholdType: Option[String])

object ThresholdInput {
  /**
   * Being implicit, this format is found automatically by Play JSON calls such as Json.toJson or
   * validate on ThresholdInput.
   */
  implicit val format: Format[ThresholdInput] = Jsonx.formatCaseClass[ThresholdInput]
}
