/*
 * Finds a parameter selection by its string code, with an Option result. Guice binds the Anorm
 * implementation by default.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormSelectionDao
import fr.belrabex.daeau.quality.model.ParameterSelection

@ImplementedBy(classOf[AnormSelectionDao])
trait SelectionDao {
  def get(code: String): Option[ParameterSelection]
}
