/*
 * Lookup and delete contract for evt_solutions entries; Guice falls back to the Anorm class when
 * nothing else is bound.
 */
package fr.belrabex.daeau.evenements.evtSolutions.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.evenements.evtSolutions.anorm.AnormEvtSolutionsDao
import fr.belrabex.daeau.evenements.evtSolutions.model.EvtSolutions

@ImplementedBy(classOf[AnormEvtSolutionsDao])
trait EvtSolutionsDao {

  def get(id: Int): Option[EvtSolutions]

  def delete(id: Int): Int

  /**
   * Returns None when no entry has this rule.
   */
  def getByRègle(regle: String): Option[EvtSolutions]

}
