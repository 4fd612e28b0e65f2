/*
 * Holds one parameter threshold record with all fifteen fields optional, and supplies an implicit
 * Play JSON format to read and write it.
 */
package fr.belrabex.daeau.quality.threshold

import ai.x.play.json.Jsonx

case class ParameterThresholdInput(
    parameterCode: Option[String],
    unit: Option[String],
    threshold1: Option[Double],
    threshold2: Option[Double],
    threshold3: Option[Double],
    threshold4: Option[Double],
    thresholdType: Option[Int],
    listType: Option[String],
    stationType: Option[String],
    frType: Option[Double],
    elementCode: Option[String],
    seasonality: Option[Double],
    fishCode: Option[Int],
    calciumClass: Option[Int],
    ph: Option[Double])

object ParameterThresholdInput {
  /**
   * The format is derived from the field list at compile time, so renaming a field changes its
   * JSON key.
   */
  implicit val format = Jsonx.formatCaseClass[ParameterThresholdInput]
}
