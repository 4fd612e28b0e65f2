package fr.belrabex.daeau.territory.scenario.anorms

import java.sql.Connection

import fr.belrabex.daeau.territory.scenario.itf.ScenariosReglesRotationsABDao
import fr.belrabex.daeau.territory.scenario.model.input.ScenarioRegleRotationInput
import fr.belrabex.daeau.territory.scenario.model.output.ScenarioRegleRotationOutput
import fr.belrabex.daeau.territory.scenario.model.ScenarioRegleRotation
import javax.inject.Inject
import anorm._
import play.api.db.Database

/**
 * Every method runs on the caller's implicit Connection, so the rule and its cultures are written
 * within whatever transaction the caller holds.
 */
class AnormScenariosReglesRotationsABDao @Inject() (implicit database: Database,
                                                    scenariosCulturesReglesABDao: AnormScenariosCulturesReglesABDao)
  extends ScenariosReglesRotationsABDao {
  /**
    * Get by id
    *
    * @param id ScenarioRegleRotationB id
    * @return ScenarioRegleRotationB
    */
  override def get(id: Int)(implicit c: Connection): Option[ScenarioRegleRotationOutput] = {
    // The limit keeps singleOpt to at most one row, since singleOpt fails when more than one row
    // comes back.
    SQL"select * from agri_scenario_constraints_ab where id=$id limit 1"
      .as(ScenarioRegleRotationOutput.parser.singleOpt)
  }

  /**
    * Get all
    *
    * @return Scenario rules A or B in an array
    */
  override def getAll()(implicit c: Connection): Seq[ScenarioRegleRotationOutput] = {
    SQL"select * from agri_scenario_constraints_ab"
      .as(ScenarioRegleRotationOutput.parser.*)
  }

  /**
    * Get by scenario id
    *
    * @param id Scenario id
    * @return Scenario rules A or B in an array
    */
  override def getByScenarioId(id: Int)(implicit c: Connection): Seq[ScenarioRegleRotation] = {
    val result = SQL"select * from agri_scenario_constraints_ab where scid=$id"
      .as(ScenarioRegleRotationOutput.parser.*)

    result.map { sRR =>
      // Each rule costs one more query to load its cultures.
      ScenarioRegleRotationOutput.toScenarioRegleRotationWithCultures(sRR,
        scenariosCulturesReglesABDao.getByScenarioId(sRR)
      )
    }
  }

  /**
    * Insert or update, then insert the rule's cultures
    *
    * @param scenarioRegleRotation Scenario rule A or B
    * @return Result of the cultures insertion
    */
  override def insert(scid: Int, scenarioRegleRotation: ScenarioRegleRotationInput)(implicit c: Connection): Int = {
    // The row is matched on both id and scid, so the same id under another scenario is inserted,
    // not updated. Every Option field is read with get, which throws if it is empty.
    val found = SQL"""select * from agri_scenario_constraints_ab where id = ${scenarioRegleRotation.id.get}
                                                 AND scid = $scid"""
      .as(ScenarioRegleRotationOutput.parser.singleOpt)

    // The else has no braces, so it covers only the INSERT.
    if(found.isDefined){
      SQL"""update agri_scenario_constraints_ab set
                        min = ${scenarioRegleRotation.min.get},
                        max = ${scenarioRegleRotation.max.get},
                        ensemble = ${scenarioRegleRotation.ensemble.get},
                        culturetype = ${scenarioRegleRotation.cultureType.get}
                            where id = ${scenarioRegleRotation.id.get}
                            AND scid = $scid"""
        .executeUpdate()
    }else
    SQL"""INSERT INTO agri_scenario_constraints_ab(scid,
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
                                   ${scenarioRegleRotation.cultureType.get})"""
      .executeUpdate()
    // This runs after both update and insert, and its result is what the method returns.
    scenariosCulturesReglesABDao.insertById(scid, scenarioRegleRotation)
  }

  /**
    * Delete
    *
    * @param id ScenarioRegleRotationB id
    * @return Result of deleting
    */
  override def delete(id: Int)(implicit c: Connection): Int = {
    // Deletes by id alone, across every scenario.
    SQL"""
           DELETE from agri_scenario_constraints_ab where
           id = $id""".executeUpdate()
  }

  /**
    * Delete by scenario id
    *
    * @param id Scenario id
    * @return Result of deleting
    */
  override def deleteByScenarioId(id: Int)(implicit c: Connection): Int = {
    SQL"""
           DELETE from agri_scenario_constraints_ab where
           scid = $id""".executeUpdate()
  }
}
