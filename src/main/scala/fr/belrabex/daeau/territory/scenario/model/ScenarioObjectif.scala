/*
 * Models a scenario objective with optional numeric and flag fields, gives it JSON conversion, and
 * builds one from a ScenarioObjectifInput plus a scenario id.
 */
package fr.belrabex.daeau.territory.scenario.model

import fr.belrabex.daeau.territory.scenario.model.input.ScenarioObjectifInput
import play.api.libs.json._

case class ScenarioObjectif(id: Int,
                            scid: Int,
                            category: Option[Int] = None,
                            mode: Option[Int] = None,
                            val_1: Option[Double] = None,
                            val_2: Option[Double] = None,
                            actif: Option[Boolean] = None,
                            objectifRef: Seq[ScenarioObjectifRef] = Seq(),
                            description: Option[String] = None
                           )

object ScenarioObjectif {
  import ai.x.play.json.Jsonx
  /**
   * The derived Format works in both directions, so the same implicit serves for parsing JSON and
   * for writing it.
   */
  implicit val writeScenario: Format[ScenarioObjectif] = Jsonx.formatCaseClass[ScenarioObjectif]
  /**
   * Reads only the top-level "id" field and yields a JsError when it is absent or not an integer.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

  /**
   * The id is always set to 0, scid comes from scId, and every other field is copied unchanged
   * from the input.
   */
  def toScenarioObjWithId(scId: Int, scObj: ScenarioObjectifInput): ScenarioObjectif = ScenarioObjectif(0, scId, scObj.category,
    scObj.mode, scObj.val_1, scObj.val_2, scObj.actif, scObj.objectifRef, scObj.description)
}
