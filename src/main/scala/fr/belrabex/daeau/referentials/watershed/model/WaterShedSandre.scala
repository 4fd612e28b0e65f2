/*
 * Holds a watershed record in which only CdBassinDCE is required, with Play JSON conversion for a
 * single record or a list of them.
 */
package fr.belrabex.daeau.referentials.watershed.model

import ai.x.play.json.Jsonx
import play.api.libs.json._

case class WaterShedSandre(
  CdBassinDCE: String,
  CdEuBassinDCE: Option[String] = None,
  NomBassinDCE: Option[String] = None,
  StBassinDCE: Option[String] = None,
  SsBassinDCEAdmin: Option[Seq[SsWaterShedSandre]] = None
)

object WaterShedSandre {
  implicit val writes: Format[WaterShedSandre] = Jsonx.formatCaseClass[WaterShedSandre]
  /**
   * Reads a JSON array of records, decoding each element through the single-record format above.
   */
  implicit val reads = Reads.seq[WaterShedSandre](writes)
}
