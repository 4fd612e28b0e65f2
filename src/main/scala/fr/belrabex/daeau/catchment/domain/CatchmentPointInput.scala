/*
 * Input record for a catchment point, a code with optional owner and main-point flag, readable
 * from and writable to JSON.
 */
package fr.belrabex.daeau.catchment.domain

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class CatchmentPointInput(
  code: String,
  owner: Option[Int],
  mainPoint: Option[Boolean]
)

object CatchmentPointInput {
  /**
   * Play JSON reads and writes are derived from the case class fields by a Jsonx macro.
   */
  implicit val format: Format[CatchmentPointInput] = Jsonx.formatCaseClass[CatchmentPointInput]
}
