/*
 * Reads one scenario objective row from SQL into a flat record, then combines that record with a
 * list of refs to build a ScenarioObjectif. Callers first parse rows with parser, then pass each
 * result and a Seq of refs to toScenarioObjWithRef.
 */
package fr.belrabex.daeau.territory.scenario.model.output

import anorm.{RowParser, SqlParser, ~}
import fr.belrabex.daeau.territory.scenario.model.{ScenarioObjectif, ScenarioObjectifRef}

case class ScenarioObjectifOutput(
                            id: Int,
                            scid: Int,
                            category: Option[Int] = None,
                            mode: Option[Int] = None,
                            val_1: Option[Double] = None,
                            val_2: Option[Double] = None,
                            actif: Option[Boolean] = None,
                            description: Option[String] = None
                          )
object ScenarioObjectifOutput {
  def parser: RowParser[ScenarioObjectifOutput] = {
    // Only id and scid are read as plain Int. The other six columns are Option, so a SQL NULL
    // becomes None.
    SqlParser.get[Int]("id") ~
    SqlParser.get[Int]("scid") ~
    SqlParser.get[Option[Int]]("category") ~
    SqlParser.get[Option[Int]]("mode") ~
    SqlParser.get[Option[Double]]("val_1") ~
    SqlParser.get[Option[Double]]("val_2") ~
    SqlParser.get[Option[Boolean]]("actif") ~
    SqlParser.get[Option[String]]("description") map {
      case id ~ scid ~ category ~ mode ~ val_1 ~ val_2 ~ actif ~ description =>
        ScenarioObjectifOutput(id, scid, category, mode, val_1, val_2, actif, description)
    }
  }

  def toScenarioObjWithRef(scenarioObjectif: ScenarioObjectifOutput, refs : Seq[ScenarioObjectifRef]) : ScenarioObjectif = {
    // refs is passed eighth, just before description, so the argument order here differs from the
    // field order of ScenarioObjectifOutput.
    ScenarioObjectif(scenarioObjectif.id, scenarioObjectif.scid, scenarioObjectif.category, scenarioObjectif.mode, scenarioObjectif.val_1, scenarioObjectif.val_2, scenarioObjectif.actif, refs, scenarioObjectif.description)
  }
}
