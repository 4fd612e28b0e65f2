/*
 * Describes one analysis record to check for conformity, with a Play JSON format and a reader that
 * takes a list of such records from a request body's "analysis" array.
 */
package fr.belrabex.daeau.quality.domain.input

import ai.x.play.json.Jsonx
import play.api.libs.json._

case class AnalyseConformityInput(stationId: Double,
                                  code: String,
                                  numAnalyse: Double,
                                  numSample: Double,
                                  status: Option[String],
                                  qualification: Option[String])

object AnalyseConformityInput {
  implicit val format: Format[AnalyseConformityInput] = Jsonx.formatAuto[AnalyseConformityInput]
  /**
   * Uses the implicit format above, which must be declared first so it is set when this val is
   * built; a missing key or any bad element makes the read fail.
   */
  val inputRead: Reads[Seq[AnalyseConformityInput]] = (__ \ "analysis").read[Seq[AnalyseConformityInput]]
}
