/*
 * Maps a scenario rotation rule row from SQL into an all-optional case class, serialises it to
 * JSON, and builds a ScenarioRegleRotation once its culture ids are known. Rows go through parser
 * first, and the conversion adds the cultures afterwards.
 */
package fr.belrabex.daeau.territory.scenario.model.output

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.belrabex.daeau.territory.scenario.model.ScenarioRegleRotation
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

case class ScenarioRegleRotationOutput (scid: Option[Int] = None,
                                        id: Option[Int] = None,
                                        min: Option[Int] = None,
                                        max: Option[Int] = None,
                                        ensemble: Option[Boolean] = None,
                                        cultureType: Option[Int] = None)

object ScenarioRegleRotationOutput {
  /**
   * Each column is read as an Option, so a SQL null gives None rather than a parse error; the last
   * column is named culturetype in lowercase.
   */
  def parser: RowParser[ScenarioRegleRotationOutput] = {
    get[Option[Int]]("scid") ~
      get[Option[Int]]("id") ~
      get[Option[Int]]("min") ~
      get[Option[Int]]("max") ~
      get[Option[Boolean]]("ensemble") ~
      get[Option[Int]]("culturetype") map {
      case scid ~ id ~ min ~ max ~ ensemble ~ cultureType =>
        ScenarioRegleRotationOutput(scid, id, min, max, ensemble, cultureType)
    }
  }

  implicit val writeScenarioRegleRotationOutput = Jsonx.formatCaseClass[ScenarioRegleRotationOutput]

  /**
   * Reads only the top-level id key and fails when it is absent or not an integer.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

  /**
   * Fields pass through by position in declaration order, with cultures as the seventh argument.
   */
  def toScenarioRegleRotationWithCultures(scenarioRegleRotationOutput: ScenarioRegleRotationOutput, cultures: Seq[Int]): ScenarioRegleRotation ={
    ScenarioRegleRotation(scenarioRegleRotationOutput.scid, scenarioRegleRotationOutput.id, scenarioRegleRotationOutput.min, scenarioRegleRotationOutput.max,
      scenarioRegleRotationOutput.ensemble, scenarioRegleRotationOutput.cultureType, cultures)
  }
}
