/*
 * Declares the same contract as the AB variant for ScenariosCulturesReglesEco records: a lookup,
 * two inserts and a delete by scenario id. Each method runs on a connection the caller passes
 * implicitly.
 */
package fr.belrabex.daeau.territory.scenario.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.scenario.anorms.AnormScenariosCulturesReglesEcoDao
import fr.belrabex.daeau.territory.scenario.model.input.ScenarioRegleRotationInput
import fr.belrabex.daeau.territory.scenario.model.output.ScenarioRegleRotationOutput

/**
 * Guice falls back to AnormScenariosCulturesReglesEcoDao when no other binding exists.
 */
@ImplementedBy(classOf[AnormScenariosCulturesReglesEcoDao])
trait ScenariosCulturesReglesEcoDao {
  /**
   * The key is a whole ScenarioRegleRotationOutput, and the result is a sequence of Int.
   */
  def getByScenarioId(regleRotation: ScenarioRegleRotationOutput)(implicit c: Connection): Seq[Int]
  def insert(scenario: ScenarioRegleRotationInput)(implicit c: Connection): Int
  def insertById(scid: Int, scenario: ScenarioRegleRotationInput)(implicit c: Connection): Int
  def deleteByScenarioId(id: Int)(implicit c: Connection): Int
}
