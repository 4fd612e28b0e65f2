/*
 * Carries the optional fields of a scenario objective, converted to and from JSON by a generated
 * case-class Format, with a helper that stamps a scenario id onto an input.
 */
package fr.belrabex.daeau.territory.scenario.model.input

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.territory.scenario.model.ScenarioObjectifRef
import play.api.libs.json._

/**
 * Every field defaults to None or an empty Seq, so an instance can be built from any subset of
 * fields.
 */
case class ScenarioObjectifInput(scid: Option[Int] = None,
																 category: Option[Int] = None,
																 mode: Option[Int] = None,
																 val_1: Option[Double] = None,
																 val_2: Option[Double] = None,
																 actif: Option[Boolean] = None,
																 objectifRef: Seq[ScenarioObjectifRef] = Seq(),
																 description: Option[String] = None
																)
object ScenarioObjectifInput {
	/**
	 * Despite its name, this is a full Format, used for reading as well as writing.
	 */
	implicit val writeScenarioObjectifInput: Format[ScenarioObjectifInput] = Jsonx.formatCaseClass[ScenarioObjectifInput]

	/**
	 * Reads the Int under the top-level key id, yielding a JsError when the key is absent or not a
	 * number.
	 */
	val idRead = (__ \ "id").read[Int]

	/**
	 * Copies every field unchanged except scid, which becomes Some(scId); for example, scId 7 on
	 * an input whose scid is None yields Some(7).
	 */
	def toScenarioObjWithId(scId: Int, scenarioObjectifInput: ScenarioObjectifInput): ScenarioObjectifInput =
		ScenarioObjectifInput(Some(scId), scenarioObjectifInput.category, scenarioObjectifInput.mode,
			scenarioObjectifInput.val_1, scenarioObjectifInput.val_2, scenarioObjectifInput.actif,
			scenarioObjectifInput.objectifRef, scenarioObjectifInput.description)
}
