/*
 * Models a scenario as an immutable case class with its JSON handling: one Format that both parses
 * and renders a whole Scenario, and two standalone Reads that extract only an id, or an id paired
 * with a user string, from a JSON object.
 */
package fr.belrabex.daeau.territory.scenario.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Only id and mid must be given when constructing; every other field defaults to None or an empty
 * Seq.
 */
case class Scenario (id: Int,
                     mid: Int,
                     name: Option[String] = None,
                     description: Option[String] = None,
                     scType: Option[Int] = None,
                     scRef: Option[Int] = None,
                     direction: Option[Int] = None,
                     iidDirection: Option[Int] = None,
                     datecreation: Option[DateTime] = None,
                     usermaj: Option[String] = None,
                     datemaj: Option[DateTime] = None,
                     objectifs: Seq[ScenarioObjectif] = Seq(),
                     constraintsAB: Seq[ScenarioRegleRotation] = Seq(),
                     constraintsEco: Seq[ScenarioRegleRotation] = Seq(),
                     respect: Option[Boolean] = None,
                     results: Seq[ResultValue] = Seq())

object Scenario {
  /**
   * Despite its name this is a full Format, so it serves for reading JSON as well as writing it.
   */
  implicit val writeScenario: Format[Scenario] = Jsonx.formatCaseClass[Scenario]

  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Succeeds only when "id" is an integer and "user" is a string, e.g. {"id": 4, "user": "a"}
   * gives (4, "a"); otherwise it yields a JsError.
   */
  val idAndUserRead: Reads[(Int, String)] = (
      (JsPath \ "id").read[Int] and
        (JsPath \ "user").read[String]
    ).tupled
}
