/*
 * Holds one raw piezometer chronic measure with two lists of station thresholds, sup and inf, and
 * gives the combination a Play JSON format.
 */
package fr.belrabex.daeau.piezometry.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.piezometry.model.measure.PiezometerChronicRawMeasure
import fr.belrabex.daeau.station.threshold.StationThreshold
import play.api.libs.json.Format

case class MeasureThresholdState(
                                  measure         : PiezometerChronicRawMeasure,
                                  supThresholds   : Seq[StationThreshold],
                                  infThresholds   : Seq[StationThreshold]
                                )

object MeasureThresholdState {
  /**
   * Jsonx derives reads and writes from the fields, so JSON keys match the field names, and
   * implicit formats for the measure and threshold types must be in scope.
   */
  implicit val format: Format[MeasureThresholdState] = Jsonx.formatCaseClass[MeasureThresholdState]
}
