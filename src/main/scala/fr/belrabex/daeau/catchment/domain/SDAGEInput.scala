/*
 * Holds an SDAGE record where every field may be absent, with a JSON format for reading and
 * writing it.
 */
package fr.belrabex.daeau.catchment.domain

import org.joda.time.DateTime
import play.api.libs.json._
import ai.x.play.json.Jsonx

case class SDAGEInput(
  startDate: Option[DateTime],
  endDate: Option[DateTime],
  codeSDAGE: Option[Int],
  comment: Option[String],
  contributor: Option[Int]
)

object SDAGEInput {
  /**
   * Jsonx derives reads and writes from the case class fields, so one value handles both
   * directions.
   */
  implicit val operationWrites: Format[SDAGEInput] = Jsonx.formatCaseClass[SDAGEInput]
}
