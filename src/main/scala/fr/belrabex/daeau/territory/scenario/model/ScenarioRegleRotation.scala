/*
 * A scenario rotation rule whose fields are all optional or defaulted, with a JSON format for the
 * whole record and a reader that pulls out only its id.
 */
package fr.belrabex.daeau.territory.scenario.model

import ai.x.play.json.Jsonx
import play.api.libs.json._

case class ScenarioRegleRotation (scid: Option[Int] = None, id: Option[Int] = None, min: Option[Int] = None, max: Option[Int] = None,
                                    ensemble: Option[Boolean] = None, cultureType: Option[Int] = None,
                                    cultures: Seq[Int] = Seq())

object ScenarioRegleRotation {
  implicit val writeScenarioRegleRotation: Format[ScenarioRegleRotation] = Jsonx.formatCaseClass[ScenarioRegleRotation]

  /**
   * Reads a bare "id" integer and fails when it is missing or not a number, although the case
   * class field is optional.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
}
