/*
 * Declares the data-access contract for ScenariosCulturesReglesAB records: a lookup, two inserts
 * and a delete by scenario id. Each method takes an implicit java.sql.Connection, so the caller
 * supplies the connection and can group several calls in one transaction.
 */
package fr.belrabex.daeau.territory.scenario.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.scenario.anorms.AnormScenariosCulturesReglesABDao
import fr.belrabex.daeau.territory.scenario.model.input.ScenarioRegleRotationInput
import fr.belrabex.daeau.territory.scenario.model.output.ScenarioRegleRotationOutput

/**
 * If no explicit binding is configured, Guice injects AnormScenariosCulturesReglesABDao wherever
 * this trait is requested.
 */
@ImplementedBy(classOf[AnormScenariosCulturesReglesABDao])
trait ScenariosCulturesReglesABDao {
  /**
   * The lookup takes a whole ScenarioRegleRotationOutput rather than a plain id, and yields bare
   * Int values.
   */
  def getByScenarioId(regleRotationOutput: ScenarioRegleRotationOutput)(implicit c : Connection) : Seq[Int]
  def insert(scenario: ScenarioRegleRotationInput)(implicit c: Connection): Int
  /**
   * Takes the same input as insert, but the scenario id is given explicitly as scid.
   */
  def insertById(scid: Int, scenario: ScenarioRegleRotationInput)(implicit c: Connection): Int
  def deleteByScenarioId(id: Int)(implicit c: Connection): Int
}
