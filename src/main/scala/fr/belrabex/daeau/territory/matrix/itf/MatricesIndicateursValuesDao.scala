/*
 * Declares storage operations for MatricesIndicateursValues records keyed by matrix id. Unlike the
 * other DAO traits, inserts take a whole sequence in one call.
 */
package fr.belrabex.daeau.territory.matrix.itf

import fr.belrabex.daeau.territory.matrix.anorms.AnormMatricesIndicateursValuesDao
import fr.belrabex.daeau.territory.matrix.model.MatricesIndicateursValues
import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormMatricesIndicateursValuesDao])
trait MatricesIndicateursValuesDao {

  def getByMatriceId(matriceId: Int) : Seq[MatricesIndicateursValues]

  def getAll() : Seq[MatricesIndicateursValues]

  /**
   * Returns one Int for the whole batch, not one per element.
   */
  def insertAll(matricesIndicateursValues: Seq[MatricesIndicateursValues]) : Int

  def delete(matricesIndicateursValues: MatricesIndicateursValues) : Int

  def deleteByMatriceId(matriceId: Int) : Int
}
