package fr.belrabex.daeau.territory.scenario.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.territory.scenario.itf.ScenariosObjectifsRefDao
import fr.belrabex.daeau.territory.scenario.model.ScenarioObjectifRef
import javax.inject.Inject
import play.api.db.Database

/**
 * Every method runs on the caller's implicit connection and never commits, so transaction
 * boundaries stay with the caller.
 */
class AnormScenariosObjectifsRefDao @Inject()(implicit database: Database) extends ScenariosObjectifsRefDao {

  /**
    * Get a scenario objectif ref by id
    * @param id scenario objectif ref's id
    * @return scenario objectif ref if exists
    */
  override def get(id: Int)(implicit c: Connection): Option[ScenarioObjectifRef] = {
    // The limit keeps singleOpt from failing when more than one row shares the id; no row gives
    // None.
    SQL"""select * from agri_scenario_objectifs_referencial where id=$id limit 1"""
      .as(ScenarioObjectifRef.parser.singleOpt)
  }

  /**
    * Get all scenario objectifs ref
    * @return all scenario objectifs ref
    */
  override def getAll()(implicit c: Connection): Seq[ScenarioObjectifRef] = {
    SQL"""select * from agri_scenario_objectifs_referencial"""
      .as(ScenarioObjectifRef.parser.*)
  }

  /**
    * Get all scenario objectifs ref by scenario id
    * @param id scenario's id
    * @return all scenario objectifs ref
    */
  override def getByScenarioId(id: Int)(implicit c: Connection): Seq[ScenarioObjectifRef] = {
    SQL"""select * from agri_scenario_objectifs_referencial where scid=$id"""
      .as(ScenarioObjectifRef.parser.*)
  }

  /**
    * Get all scenario objectifs ref by objectif id
    * @param id objectif's id
    * @return all scenario objectifs ref
    */
  override def getByObjectifId(id: Int)(implicit c: Connection): Seq[ScenarioObjectifRef] = {
    SQL"""select * from agri_scenario_objectifs_referencial where objid=$id"""
      .as(ScenarioObjectifRef.parser.*)
  }

  /**
    * Insert a scenario objectif ref
    * @param scenarioObjectifRef scenario objectif ref to insert
    * @return number of rows updated
    */
  override def insert(scenarioObjectifRef: ScenarioObjectifRef)(implicit c: Connection): Int = {
    // The id column is left for the database to fill, and the result is the affected-row count
    // rather than the new id. The model field typeR goes into the type column.
    SQL"""INSERT INTO agri_scenario_objectifs_referencial(scid,
                  objid,
                  type,
                  refid)
                  VALUES (${scenarioObjectifRef.scid},
                      ${scenarioObjectifRef.objid},
                      ${scenarioObjectifRef.typeR},
                      ${scenarioObjectifRef.refid})""".executeUpdate()
  }

  /**
    * Delete an existing scenario objectif ref
    * @param id scenario objectif ref's id to delete
    * @return number of rows updated
    */
  override def delete(id: Int)(implicit c: Connection): Int = {
    SQL"""
           DELETE from agri_scenario_objectifs_referencial where
           id = $id""".executeUpdate()
  }

  /**
    * Delete an existing scenario objectif ref by scenario id
    * @param id scenario's id
    * @return number of rows updated
    */
  override def deleteByScenarioId(id: Int)(implicit c: Connection): Int = {
    // This removes every ref of the scenario in one statement; a count of 0 means none existed,
    // not an error.
    SQL"""
           DELETE from agri_scenario_objectifs_referencial where
           scid = $id""".executeUpdate()
  }

  /**
    * Delete an existing scenario objectif ref by objectif id
    * @param id objectif's id
    * @return number of rows updated
    */
  override def deleteByObjectifId(id: Int)(implicit c: Connection): Int = {
    // This removes all refs pointing at the objectif, whichever scenario holds them.
    SQL"""
           DELETE from agri_scenario_objectifs_referencial where
           objid = $id""".executeUpdate()
  }
}
