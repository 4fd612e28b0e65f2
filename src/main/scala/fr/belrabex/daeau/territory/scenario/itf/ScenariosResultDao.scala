/*
 * Reads, inserts and deletes the ResultValue entries of one scenario, each keyed by scid, without
 * a caller-supplied connection.
 */
package fr.belrabex.daeau.territory.scenario.itf

import fr.belrabex.daeau.territory.scenario.anorms.AnormScenariosResultDao
import fr.belrabex.daeau.territory.scenario.model.ResultValue
import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormScenariosResultDao])
trait ScenariosResultDao {
  def get(scid: Int): Seq[ResultValue]
  def insert(scid: Int, resultsValues: Seq[ResultValue]): Int
  def delete(scid : Int): Int
}
