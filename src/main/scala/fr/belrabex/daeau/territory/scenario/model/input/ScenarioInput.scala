/*
 * Describes a scenario received as JSON, with its nested objectives and rotation rules, and
 * supplies readers for request bodies that wrap it with a user name and, for some requests, an id.
 */
package fr.belrabex.daeau.territory.scenario.model.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class ScenarioInput (id: Option[Int] = None, mid: Int, name: Option[String] = None, description: Option[String] = None,
                          scType: Option[Int] = None, scRef: Option[Int] = None, direction: Option[Int] = None, iidDirection: Option[Int] = None,
                          datecreation: Option[DateTime] = None, usermaj: Option[String] = None, datemaj: Option[DateTime] = None,
                          objectifs: Seq[ScenarioObjectifInput] = Seq(),
                          constraintsAB: Seq[ScenarioRegleRotationInput] = Seq(),
                          constraintsEco: Seq[ScenarioRegleRotationInput] = Seq(),
                          respect: Option[Boolean] = None)

object ScenarioInput {
  /**
   * This one Format both reads and writes the whole case class, so formats for the nested input
   * types and DateTime must be in implicit scope.
   */
  implicit val writeScenarioInput: Format[ScenarioInput] = Jsonx.formatCaseClass[ScenarioInput]
  /**
   * Expects an object like {"user": "...", "scenario": {...}}; a missing or mistyped key makes the
   * read fail with errors at that path.
   */
  implicit val readUserAndScenario: Reads[(String, ScenarioInput)] =
    ((__ \ "user").read[String] and
      (__ \ "scenario").read[ScenarioInput]).tupled
  implicit val readIdAndUserAndScenario: Reads[(Int, String, ScenarioInput)] =
    ((__ \ "id").read[Int] and
      (__ \ "user").read[String] and
      (__ \ "scenario").read[ScenarioInput]).tupled
  /**
   * Reads only the top-level "id" and ignores every other key.
   */
  val idRead: Reads[Int] = (__ \ "id").read[Int]
}
