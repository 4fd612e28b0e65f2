package fr.belrabex.daeau.territory.scenario.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.{SqlParser, SqlStringInterpolation}
import fr.belrabex.daeau.territory.scenario.itf.ScenariosCulturesReglesEcoDao
import fr.belrabex.daeau.territory.scenario.model.input.ScenarioRegleRotationInput
import fr.belrabex.daeau.territory.scenario.model.output.{ScenarioCulturesRegleOutput, ScenarioRegleRotationOutput}
import play.api.db.Database

class AnormScenariosCulturesReglesEcoDao @Inject()(implicit database: Database) extends ScenariosCulturesReglesEcoDao {
  /**
    * Get the culture ids of the scenario whose constraint column for the rule id is set
    * @param regleRotation scenario rule rotation
    * @return sequence of cid
    */
  override def getByScenarioId(regleRotation: ScenarioRegleRotationOutput)(implicit c: Connection): Seq[Int] = {
    // The column name is spliced into the SQL text with c#, not bound as a parameter, so rule id 7
    // reads column c7; an empty id throws before any query runs.
    SQL"select cid from agri_scenario_cultures_constraints_eco where scid=${regleRotation.scid} AND c#${regleRotation.id.get}=1"
      .as(SqlParser.scalar[Int].*)
  }

  /**
    * Set the constraint column of the rule for each culture, inserting missing rows
    * @param scenarioRegleRotation a scenario rule rotation
    * @return number of changed rows
    */
  override def insert(scenarioRegleRotation: ScenarioRegleRotationInput)(implicit c: Connection): Int = {
    var changed : Int = 0;
    // Empty cultures leaves the table untouched and returns 0; a repeated culture id is counted
    // once because the second pass finds the row already set to 1.
    scenarioRegleRotation.cultures.getOrElse(Seq()).map(cR =>

      SQL"""select cid, c#${scenarioRegleRotation.id.get.toString}
                    from agri_scenario_cultures_constraints_eco
                    where scid = ${scenarioRegleRotation.scid}
                          AND cid=${cR} limit 1"""
        .as(ScenarioCulturesRegleOutput.parser(scenarioRegleRotation.id.get).singleOpt) match {
        // A row whose column is already 1 gets no update and adds nothing to changed, so the count
        // reflects only rows actually modified.
        case Some(out) => if(out.usedByConstraint.get==0) changed += SQL"""update agri_scenario_cultures_constraints_eco set c#${scenarioRegleRotation.id.get} = 1
                                where scid = ${scenarioRegleRotation.scid}
                                AND cid = $cR""".executeUpdate()
        // Only scid, cid and this rule's column are written; the row's other rule columns take
        // their table defaults.
        case None => changed += SQL"""INSERT into agri_scenario_cultures_constraints_eco(scid, cid, c#${scenarioRegleRotation.id.get})
                         VALUES (${scenarioRegleRotation.scid}, ${cR}, 1)""".executeUpdate()

      })
    changed
  }

  /**
    * Set the constraint column of the rule for each culture of the given scenario, inserting missing rows
    * @param scid scenario id
    * @param scenarioRegleRotation a scenario rule rotation
    * @return number of changed rows
    */
  override def insertById(scid: Int, scenarioRegleRotation: ScenarioRegleRotationInput)(implicit c: Connection): Int = {
    var changed : Int = 0;
    // Uses the scid argument, never scenarioRegleRotation.scid.
    scenarioRegleRotation.cultures.getOrElse(Seq()).map(cR =>
      SQL"""select cid, c#${scenarioRegleRotation.id.get.toString}
                    from agri_scenario_cultures_constraints_eco
                    where scid = $scid
                          AND cid=${cR} limit 1"""
        .as(ScenarioCulturesRegleOutput.parser(scenarioRegleRotation.id.get).singleOpt) match {
        case Some(out) => if(out.usedByConstraint.get==0) changed += SQL"""update agri_scenario_cultures_constraints_eco set c#${scenarioRegleRotation.id.get} = 1
                                where scid = $scid
                                AND cid = $cR""".executeUpdate()
        case None => changed += SQL"""INSERT into agri_scenario_cultures_constraints_eco(scid, cid, c#${scenarioRegleRotation.id.get})
                         VALUES ($scid, $cR, 1)""".executeUpdate()

      })
    changed
  }

  /**
    * Delete the culture constraints of a scenario
    *
    * @param id scenario id
    * @return number of deleted rows
    */
  override def deleteByScenarioId(id: Int)(implicit c: Connection): Int = {
    // Clears every rule column for the scenario, not just one rule.
    SQL"""
           DELETE from agri_scenario_cultures_constraints_eco where
           scid = $id""".executeUpdate()
  }
}
