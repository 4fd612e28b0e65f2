/*
 * Declares storage operations for MatricesIndicateurs records, read and bulk-deleted by matrix id.
 */
package fr.belrabex.daeau.territory.matrix.itf

import fr.belrabex.daeau.territory.matrix.anorms.AnormMatricesIndicateursDao
import fr.belrabex.daeau.territory.matrix.model.MatricesIndicateurs
import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormMatricesIndicateursDao])
trait MatricesIndicateursDao {

  /**
   * Returns a sequence, so one matrix id can map to several records.
   */
  def get(matriceId: Int) : Seq[MatricesIndicateurs]

  def getAll() : Seq[MatricesIndicateurs]

  def insert(matricesIndicateurs: MatricesIndicateurs) : Int

  def delete(matricesIndicateurs: MatricesIndicateurs) : Int

  def deleteById(matriceId: Int) : Int
}
