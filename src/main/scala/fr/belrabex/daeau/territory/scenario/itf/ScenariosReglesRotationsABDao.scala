/*
 * Gives access to the AB rotation rules of scenarios. The single and full reads return
 * ScenarioRegleRotationOutput, while the per-scenario read returns the ScenarioRegleRotation
 * model. Each method uses the caller's implicit connection.
 */
package fr.belrabex.daeau.territory.scenario.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.scenario.anorms.AnormScenariosReglesRotationsABDao
import fr.belrabex.daeau.territory.scenario.model.ScenarioRegleRotation
import fr.belrabex.daeau.territory.scenario.model.input.ScenarioRegleRotationInput
import fr.belrabex.daeau.territory.scenario.model.output.ScenarioRegleRotationOutput

@ImplementedBy(classOf[AnormScenariosReglesRotationsABDao])
trait ScenariosReglesRotationsABDao {
  def get(id: Int)(implicit c: Connection): Option[ScenarioRegleRotationOutput]
  def getAll()(implicit c: Connection): Seq[ScenarioRegleRotationOutput]
  /**
   * Returns ScenarioRegleRotation, not the Output type that get and getAll return.
   */
  def getByScenarioId(id: Int)(implicit c: Connection): Seq[ScenarioRegleRotation]
  /**
   * The scenario id scid is passed apart from the rule input.
   */
  def insert(scid: Int, scenario: ScenarioRegleRotationInput)(implicit c: Connection): Int
  def delete(id : Int)(implicit c : Connection) : Int
  def deleteByScenarioId(id: Int)(implicit c: Connection): Int
}
