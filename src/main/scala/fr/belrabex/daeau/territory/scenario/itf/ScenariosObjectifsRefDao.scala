/*
 * Reads, inserts and deletes ScenarioObjectifRef records, which can be looked up or removed by
 * their own id, by scenario id or by objectif id. Every method runs on the caller's implicit
 * connection.
 */
package fr.belrabex.daeau.territory.scenario.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.scenario.anorms.AnormScenariosObjectifsRefDao
import fr.belrabex.daeau.territory.scenario.model.ScenarioObjectifRef

@ImplementedBy(classOf[AnormScenariosObjectifsRefDao])
trait ScenariosObjectifsRefDao {
  def get(id: Int)(implicit c: Connection): Option[ScenarioObjectifRef]
  def getAll()(implicit c: Connection): Seq[ScenarioObjectifRef]
  def getByScenarioId(id: Int)(implicit c: Connection): Seq[ScenarioObjectifRef]
  /**
   * Looks up by objectif id, the counterpart of getByScenarioId.
   */
  def getByObjectifId(id: Int)(implicit c: Connection): Seq[ScenarioObjectifRef]
  /**
   * Unlike ScenariosObjectifsDao.insert, this returns Int, not Option[Long].
   */
  def insert(scenario: ScenarioObjectifRef)(implicit c: Connection): Int
  def delete(id: Int)(implicit c: Connection): Int
  def deleteByScenarioId(id: Int)(implicit c: Connection): Int
  /**
   * Removes every ref for one objectif, regardless of scenario.
   */
  def deleteByObjectifId(id: Int)(implicit c: Connection): Int
}
