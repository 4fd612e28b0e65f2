/*
 * Control error record, with optional date and label, readable and writable as Play JSON.
 */
package fr.belrabex.daeau.piezometry.domain

import ai.x.play.json.Jsonx
import org.joda.time.DateTime

case class ControlError (id: Int, date: Option[DateTime], label: Option[String])

object ControlError {
  /**
   * Implicit so Play JSON calls find this format unaided.
   */
  implicit val format = Jsonx.formatCaseClass[ControlError]
}
