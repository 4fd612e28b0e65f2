/*
 * Reads, creates, updates and deletes scenarios, singly or by matrice id. Unlike the sibling DAOs,
 * no method takes a Connection, so callers cannot make these calls part of a transaction they
 * hold.
 */
package fr.belrabex.daeau.territory.scenario.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.scenario.anorms.AnormScenariosDao
import fr.belrabex.daeau.territory.scenario.model.Scenario
import fr.belrabex.daeau.territory.scenario.model.input.ScenarioInput
import fr.belrabex.daeau.territory.scenario.model.output.ScenarioOutputMin
import fr.belrabex.daeau.territory.scenario.model.referencial.CultureOutput

@ImplementedBy(classOf[AnormScenariosDao])
trait ScenariosDao {
  /**
   * Lists every scenario in the reduced ScenarioOutputMin form, not as full Scenario values.
   */
  def getAll(): Seq[ScenarioOutputMin]
  def get(id: Int): Option[Scenario]
  def getByMatriceId(id: Int): Seq[Scenario]
  /**
   * Besides the scenario, takes the territory cultures. The result is an optional Long, while the
   * other writes return Int.
   */
  def insert(scenario: ScenarioInput, culturesTerritoires: Seq[CultureOutput]): Option[Long]
  def update(scenario: ScenarioInput): Int
  def delete(id: Int): Int
  /**
   * Takes the scenarios already loaded for the matrice together with its id.
   */
  def deleteByMatriceId(id: Int, scenarios: Seq[Scenario]): Int

}
