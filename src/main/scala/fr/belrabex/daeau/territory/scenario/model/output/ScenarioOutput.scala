/*
 * Maps one scenario database row into a flat record, then combines that record with separately
 * loaded objectives, rotation constraints and results to build a full Scenario. The row parser is
 * the entry point; toScenarioWithObj runs afterwards, once the caller has fetched the child
 * collections. The companion also supplies JSON serialization of the flat record.
 */
package fr.belrabex.daeau.territory.scenario.model.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.territory.scenario.model.{ResultValue, Scenario, ScenarioObjectif, ScenarioRegleRotation}
import org.joda.time.DateTime
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class ScenarioOutput(id: Int, mid: Int, name: Option[String] = None, description: Option[String] = None, scType: Option[Int] = None,
                    scRef: Option[Int] = None, direction: Option[Int] = None, iidDirection: Option[Int] = None,
                    datecreation: Option[DateTime] = None, usermaj: Option[String] = None,
                    datemaj: Option[DateTime] = None, respect: Option[Boolean] = None)

object ScenarioOutput {
  /**
   * Several column names differ from the field names (scid, scname, scid_ref, obj_dir, obj_iid,
   * created). Only scid and mid are read as non-optional, so a NULL in either makes the row fail
   * to parse.
   */
  def parser: RowParser[ScenarioOutput] = {
      SqlParser.get[Int]("scid") ~
      SqlParser.get[Int]("mid") ~
      SqlParser.get[Option[String]]("scname") ~
      SqlParser.get[Option[String]]("description") ~
      SqlParser.get[Option[Int]]("sctype") ~
      SqlParser.get[Option[Int]]("scid_ref") ~
      SqlParser.get[Option[Int]]("obj_dir") ~
      SqlParser.get[Option[Int]]("obj_iid") ~
      SqlParser.get[Option[DateTime]]("created") ~
      SqlParser.get[Option[String]]("usermaj") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[Boolean]]("respect") map {
      // Fields are bound by position in the ~ chain, so reordering the column reads above requires
      // reordering this pattern.
      case id~mid~name~description~sctype~scid_ref~obj_dir~obj_iid~created~usermaj~datemaj~respect => ScenarioOutput(id, mid,
        name, description, sctype,  scid_ref, obj_dir,  obj_iid, created, usermaj, datemaj, respect)
      }
  }

  def toScenarioWithObj(scenario: ScenarioOutput, objectifs: Seq[ScenarioObjectif], constraintsAB: Seq[ScenarioRegleRotation],
                        constraintsEco: Seq[ScenarioRegleRotation], results: Seq[ResultValue]): Scenario =
    // Arguments are positional, so scenario.respect must sit between constraintsEco and results to
    // match Scenario's parameter order.
    Scenario(scenario.id, scenario.mid, scenario.name, scenario.description, scenario.scType, scenario.scRef,
      scenario.direction, scenario.iidDirection,  scenario.datecreation, scenario.usermaj, scenario.datemaj,
      objectifs, constraintsAB, constraintsEco, scenario.respect, results)

  /**
   * A Format both reads and writes JSON, whatever the val's name.
   */
  implicit val writeScenario: Format[ScenarioOutput] = Jsonx.formatCaseClass[ScenarioOutput]
}
