/*
 * Records, per scenario, which cultures each rotation rule applies to, in a table with one row per
 * scenario and culture and a 0/1 flag column per rule. Reads return the culture ids whose flag for
 * a rule is 1, the two insert methods set that flag for each given culture, and deletion drops a
 * scenario's rows. Every query runs on the caller's Connection.
 */
package fr.belrabex.daeau.territory.scenario.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.territory.scenario.itf.ScenariosCulturesReglesABDao
import fr.belrabex.daeau.territory.scenario.model.input.ScenarioRegleRotationInput
import fr.belrabex.daeau.territory.scenario.model.output.{ScenarioCulturesRegleOutput, ScenarioRegleRotationOutput}
import play.api.db.Database

class AnormScenariosCulturesReglesABDao @Inject()(implicit database: Database)
    extends ScenariosCulturesReglesABDao {
  // Each rule has its own flag column "c<ruleId>", inlined with Anorm's "#$" syntax
  override def getByScenarioId(regleRotation: ScenarioRegleRotationOutput)(implicit c: Connection): Seq[Int] = {
    // The rule id is spliced into the column name as raw text, while scid is bound as a parameter.
    SQL"""select cid from agri_scenario_cultures_constraints_ab where scid=${regleRotation.scid} AND c#${regleRotation.id.get}=1"""
      .as(scalar[Int].*)
  }

  override def insert(scenarioRegleRotation: ScenarioRegleRotationInput)(implicit c: Connection): Int = {
    // Counts only rows actually written; for cultures Some(Seq(3, 5)) with 3 already flagged and 5
    // absent, the result is 1.
    var changed = 0
    // A None cultures list is treated as empty, so nothing runs and 0 is returned.
    scenarioRegleRotation.cultures.getOrElse(Seq.empty).map(cR => {
      SQL"""select cid, c#${scenarioRegleRotation.id.get.toString}
                    from agri_scenario_cultures_constraints_ab
                    where scid = ${scenarioRegleRotation.scid}
                          AND cid=$cR limit 1""".as(
          ScenarioCulturesRegleOutput.parser(scenarioRegleRotation.id.get).singleOpt
        ) match {
        case Some(out) =>
          // A row whose flag is already 1 is left untouched and adds nothing to the count.
          if (out.usedByConstraint.get == 0) {
            changed += SQL"""update agri_scenario_cultures_constraints_ab set c#${scenarioRegleRotation.id.get} = 1
                                where scid = ${scenarioRegleRotation.scid}
                                AND cid = $cR""".executeUpdate()
          }
        // With no row for this scenario and culture, a row is created setting only this rule's
        // flag.
        case None =>
          changed += SQL"""INSERT into agri_scenario_cultures_constraints_ab(scid, cid, c#${scenarioRegleRotation.id.get})
                         VALUES (${scenarioRegleRotation.scid}, $cR, 1)""".executeUpdate()
      }
    })
    changed
  }

  /**
   * Same steps as insert, but rows go under the scid argument rather than the input's own scid.
   */
  override def insertById(scid: Int, scenarioRegleRotation: ScenarioRegleRotationInput)(implicit c: Connection): Int = {
    var changed = 0
    scenarioRegleRotation.cultures.getOrElse(Seq.empty).map(cR => {
      SQL"""select cid, c#${scenarioRegleRotation.id.get.toString}
                    from agri_scenario_cultures_constraints_ab
                    where scid = $scid
                          AND cid=$cR limit 1""".as(
          ScenarioCulturesRegleOutput.parser(scenarioRegleRotation.id.get).singleOpt
        ) match {
        case Some(out) =>
          if (out.usedByConstraint.get == 0) {
            changed += SQL"""update agri_scenario_cultures_constraints_ab set c#${scenarioRegleRotation.id.get} = 1
                                where scid = $scid
                                AND cid = $cR""".executeUpdate()
          }
        case None =>
          changed += SQL"""INSERT into agri_scenario_cultures_constraints_ab(scid, cid, c#${scenarioRegleRotation.id.get})
                         VALUES ($scid, $cR, 1)""".executeUpdate()
      }
    })
    changed
  }

  override def deleteByScenarioId(id: Int)(implicit c: Connection): Int = {
    // Returns the number of rows removed, 0 when the scenario had none.
    SQL"""
           DELETE from agri_scenario_cultures_constraints_ab where
           scid = $id""".executeUpdate()
  }
}
