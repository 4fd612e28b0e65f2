/*
 * Rotation-rule input for a scenario, where only scid is required, with a Play JSON Format and a
 * separate reader for the id field.
 */
package fr.belrabex.daeau.territory.scenario.model.input

case class ScenarioRegleRotationInput (scid: Int, id: Option[Int] = None, min: Option[Int] = None,
                                       max: Option[Int] = None, ensemble: Option[Boolean] = None,
                                       cultureType: Option[Int] = None, cultures: Option[Seq[Int]] = None)

object ScenarioRegleRotationInput {
  import play.api.libs.json._
  import ai.x.play.json.Jsonx

  /**
   * Both reads and writes come from this Format, despite the name.
   */
  implicit val writeScenarioRegleRotation: Format[ScenarioRegleRotationInput] = Jsonx.formatCaseClass[ScenarioRegleRotationInput]

  /**
   * Unlike the optional id field, this requires a top-level Int "id" and yields a JsError when it
   * is missing.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
}
