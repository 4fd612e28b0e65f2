/*
 * Holds one piezometer id with its daily situation measures, readable from and writable to JSON.
 */
package fr.belrabex.daeau.piezometry.model.situation

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class PiezoSituationDays (piezoId: Int, days: Seq[PiezoSituationDayMeasure])

object PiezoSituationDays {
  /**
   * Derived from the case class fields, so the field names piezoId and days become the JSON keys.
   */
  implicit val format: Format[PiezoSituationDays] = Jsonx.formatCaseClass[PiezoSituationDays]
}
