/*
 * Reads and writes rotation rule rows of the agri_scenario_constraints_eco table through Anorm,
 * where each row is keyed by its id together with its owning scenario scid. Every method runs on
 * the Connection the caller passes in, so the caller sets the transaction scope. getByScenarioId
 * and insert also call the injected culture-rule DAO: the first attaches each rule's cultures, and
 * the second writes them after the rule row.
 */
package fr.belrabex.daeau.territory.scenario.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.territory.scenario.itf.ScenariosReglesRotationsEcoDao
import fr.belrabex.daeau.territory.scenario.model.ScenarioRegleRotation
import fr.belrabex.daeau.territory.scenario.model.input.ScenarioRegleRotationInput
import fr.belrabex.daeau.territory.scenario.model.output.ScenarioRegleRotationOutput
import javax.inject.Inject
import play.api.db.Database

class AnormScenariosReglesRotationsEcoDao @Inject()(implicit database: Database,
                                                    scenariosCulturesReglesEcoDao: AnormScenariosCulturesReglesEcoDao)
  extends ScenariosReglesRotationsEcoDao {

  /**
   * The limit 1 stops singleOpt from failing when several rows share an id, and no matching row
   * gives None.
   */
  override def get(id: Int)(implicit c: Connection): Option[ScenarioRegleRotationOutput] = {
    SQL"""select * from agri_scenario_constraints_eco where id=$id limit 1"""
      .as(ScenarioRegleRotationOutput.parser.singleOpt)
  }

  override def getAll()(implicit c: Connection): Seq[ScenarioRegleRotationOutput] = {
    SQL"""select * from agri_scenario_constraints_eco"""
      .as(ScenarioRegleRotationOutput.parser.*)
  }

  override def getByScenarioId(id: Int)(implicit c: Connection): Seq[ScenarioRegleRotation] = {
    val result =
      SQL"""select * from agri_scenario_constraints_eco where scid=$id"""
        .as(ScenarioRegleRotationOutput.parser.*)
    // Each parsed row goes whole to the culture-rule DAO, so a scenario with three rules triggers
    // three culture lookups after the first query.
    result.map(sRR => ScenarioRegleRotationOutput.toScenarioRegleRotationWithCultures(sRR,
      scenariosCulturesReglesEcoDao.getByScenarioId(sRR)))
  }

  /**
   * Upserts on the pair (id, scid): if the pair exists the row is updated, otherwise a new row is
   * inserted. Each input field is read with .get, so a None field throws NoSuchElementException.
   */
  override def insert(scid: Int, scenarioRegleRotation: ScenarioRegleRotationInput)(implicit c: Connection): Int = {
    val found =
      SQL"""select * from agri_scenario_constraints_eco where id = ${scenarioRegleRotation.id.get}
                                                 AND scid = $scid"""
        .as(ScenarioRegleRotationOutput.parser.singleOpt)
    if(found.isDefined) {
        SQL"""update agri_scenario_constraints_eco set
                        min = ${scenarioRegleRotation.min.get},
                        max = ${scenarioRegleRotation.max.get},
                        ensemble = ${scenarioRegleRotation.ensemble.get},
                        culturetype = ${scenarioRegleRotation.cultureType.get}
                            where id = ${scenarioRegleRotation.id.get}
                            AND scid = $scid""".executeUpdate()
    } else {
      SQL"""INSERT INTO agri_scenario_constraints_eco(scid,
                               id,
                               min,
                               max,
                               ensemble,
                               culturetype)
                               VALUES ($scid,
                                   ${scenarioRegleRotation.id.get},
                                   ${scenarioRegleRotation.min.get},
                                   ${scenarioRegleRotation.max.get},
                                   ${scenarioRegleRotation.ensemble.get},
                                   ${scenarioRegleRotation.cultureType.get})""".executeUpdate()
    }
    // The count returned comes from this culture-rule write, and the update or insert count above
    // is dropped.
    scenariosCulturesReglesEcoDao.insertById(scid, scenarioRegleRotation)
  }

  /**
   * Matches on id alone, whatever the scenario, and returns the number of rows deleted.
   */
  override def delete(id: Int)(implicit c: Connection): Int = {
      SQL"""
           DELETE from agri_scenario_constraints_eco where
           id = $id""".executeUpdate()
  }

  /**
   * Deletes every rule of that scenario in this table and returns zero when it has none.
   */
  override def deleteByScenarioId(id: Int)(implicit c: Connection): Int = {
    SQL"""
           DELETE from agri_scenario_constraints_eco where
           scid = $id""".executeUpdate()
  }
}
