/*
 * Mirrors the AB rotation-rule DAO for Eco rules, with the same method set. Single and full reads
 * return ScenarioRegleRotationOutput, and the per-scenario read returns ScenarioRegleRotation.
 * Each call runs on the caller's implicit connection.
 */
package fr.belrabex.daeau.territory.scenario.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.scenario.anorms.AnormScenariosReglesRotationsEcoDao
import fr.belrabex.daeau.territory.scenario.model.ScenarioRegleRotation
import fr.belrabex.daeau.territory.scenario.model.input.ScenarioRegleRotationInput
import fr.belrabex.daeau.territory.scenario.model.output.ScenarioRegleRotationOutput

@ImplementedBy(classOf[AnormScenariosReglesRotationsEcoDao])
trait ScenariosReglesRotationsEcoDao {
  def get(id: Int)(implicit c: Connection): Option[ScenarioRegleRotationOutput]
  def getAll()(implicit c: Connection): Seq[ScenarioRegleRotationOutput]
  /**
   * Returns the model type, unlike get and getAll.
   */
  def getByScenarioId(id: Int)(implicit c: Connection): Seq[ScenarioRegleRotation]
  /**
   * The owning scenario's id comes as scid, separately from the input.
   */
  def insert(scid: Int, scenario: ScenarioRegleRotationInput)(implicit c: Connection): Int
  def delete(id : Int)(implicit c : Connection) : Int
  def deleteByScenarioId(id: Int)(implicit c: Connection): Int
}
