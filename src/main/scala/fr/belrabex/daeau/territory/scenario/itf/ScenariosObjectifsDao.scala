/*
 * Gives full CRUD over scenario objectifs, plus a delete of all objectifs of one scenario. Reads
 * return ScenarioObjectifOutput, while writes take the ScenarioObjectif model. Each call uses the
 * caller's implicit connection.
 */
package fr.belrabex.daeau.territory.scenario.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.scenario.anorms.AnormScenariosObjectifsDao
import fr.belrabex.daeau.territory.scenario.model.ScenarioObjectif
import fr.belrabex.daeau.territory.scenario.model.output.ScenarioObjectifOutput

@ImplementedBy(classOf[AnormScenariosObjectifsDao])
trait ScenariosObjectifsDao {
  def get(id: Int)(implicit c: Connection): Option[ScenarioObjectifOutput]
  def getAll()(implicit c: Connection): Seq[ScenarioObjectifOutput]
  def getByScenarioId(id: Int)(implicit c: Connection): Seq[ScenarioObjectifOutput]
  /**
   * Returns Option[Long], unlike the Int returned by update and the deletes.
   */
  def insert(scenario: ScenarioObjectif)(implicit c: Connection): Option[Long]
  def update(scenarioObj: ScenarioObjectif)(implicit c: Connection): Int
  def delete(id: Int)(implicit c: Connection): Int
  /**
   * Removes by scenario id rather than by objectif id, the key that delete uses.
   */
  def deleteByScenarioId(id: Int)(implicit c: Connection): Int
}
