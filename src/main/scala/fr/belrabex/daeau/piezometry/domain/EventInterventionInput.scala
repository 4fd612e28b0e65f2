/*
 * Holds an intervention event's optional codes, measured value and materiel id, with a Play JSON
 * format to read and write it.
 */
package fr.belrabex.daeau.piezometry.domain

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class EventInterventionInput(piezometerCode: Option[Int], eventCode: Option[Int], actionId: Option[Int],
                                  diagnosticCode: Option[Int], solutionCode: Option[Int], value: Option[Double], materielId: Option[Int])

object EventInterventionInput {
  /**
   * Jsonx derives the format, mapping each JSON key to the case class field of the same name.
   */
  implicit val diagnosticActionInputReads: Format[EventInterventionInput] = Jsonx.formatCaseClassUseDefaults[EventInterventionInput]
}
