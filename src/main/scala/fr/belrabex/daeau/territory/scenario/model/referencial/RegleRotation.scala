/*
 * Holds a RegleRotation record, built from database rows by the parser or from JSON, and maps it
 * to a ScenarioRegleRotationInput tagged with a scenario id, optionally with culture ids.
 */
package fr.belrabex.daeau.territory.scenario.model.referencial

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.belrabex.daeau.territory.scenario.model.input.ScenarioRegleRotationInput
import play.api.libs.json.Format

/**
 * Only id is required; every other field defaults to None, so a rule can be built from its id
 * alone.
 */
case class RegleRotation(id: Int,
                         min: Option[Int] = None,
                         max: Option[Int] = None,
                         ensemble: Option[Boolean] = None,
                         toutesCultures: Option[Boolean] = None,
                         cultureType: Option[Int] = None)

object RegleRotation {
  implicit val rpcResultFormat: Format[RegleRotation] = Jsonx.formatCaseClass[RegleRotation]

  def parser: RowParser[RegleRotation] = {
      // id must be non-null, while a NULL in any other column becomes None.
      get[Int]("id") ~
      get[Option[Int]]("min") ~
      get[Option[Int]]("max") ~
      get[Option[Boolean]]("ensemble") ~
      get[Option[Boolean]]("toutescultures") ~
      get[Option[Int]]("culturetype") map {
      case id ~ min ~ max ~ ensemble ~ toutesCultures ~ cultureType =>
        RegleRotation(id, min, max, ensemble, toutesCultures, cultureType)
    }
  }

  def toRegleRotationScenarioInput(scid: Int, regleRotation: RegleRotation): ScenarioRegleRotationInput = {
    // The id is wrapped in Some; min, max, ensemble and cultureType are copied unchanged.
    ScenarioRegleRotationInput(scid, Some(regleRotation.id), regleRotation.min, regleRotation.max, regleRotation.ensemble, regleRotation.cultureType)
  }

  /**
   * cultures is always wrapped in Some, so an empty Seq yields Some(Seq()) rather than None.
   */
  def toRegleRotationScenarioInputWithCultures(scid: Int, regleRotation: RegleRotation, cultures: Seq[Int]):
  ScenarioRegleRotationInput = {
    ScenarioRegleRotationInput(scid, Some(regleRotation.id), regleRotation.min, regleRotation.max, regleRotation.ensemble, regleRotation.cultureType, Some(cultures))
  }
}
