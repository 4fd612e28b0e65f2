/*
 * Holds a scenario id with its result values, plus JSON formatting and a reader for an "id" key.
 */
package fr.belrabex.daeau.territory.scenario.model

import ai.x.play.json.Jsonx
import play.api.libs.json._

case class ScenarioResult(
  scid: Int,
  values: Seq[ResultValue] = Seq()
)

object ScenarioResult {
  implicit val writeScenarioResult = Jsonx.formatCaseClass[ScenarioResult]
  /**
   * Reads the key "id", not "scid", which the derived format uses for this field.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

}
