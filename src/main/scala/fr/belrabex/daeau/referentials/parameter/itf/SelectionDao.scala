/*
 * Declares the data-access contract for parameter selections: listing them with their parameters,
 * reading one selection's parameters and creating a selection. Guice binds AnormSelectionDao by
 * default.
 */
package fr.belrabex.daeau.referentials.parameter.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.parameter.anorm.AnormSelectionDao
import fr.belrabex.daeau.referentials.parameter.model.{SelectionParameter, SelectionWithParam}

@ImplementedBy(classOf[AnormSelectionDao])
trait SelectionDao {
  def getAll(): Seq[SelectionWithParam]
  def getParameters(codeSelection: String): Seq[SelectionParameter]
  def getParametersWC(codeSelection: String)(implicit c: Connection): Seq[SelectionParameter]
  def create(selection: SelectionWithParam): Int
}
