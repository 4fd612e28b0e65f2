/*
 * Declares read-only VariousSituation queries, bound by default through Guice to
 * AnormVariousPluviometerAssignmentDao.
 */
package fr.belrabex.daeau.materiel.itf.variousMateriel.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.variousMateriel.assignment.AnormVariousPluviometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation

@ImplementedBy(classOf[AnormVariousPluviometerAssignmentDao])
trait VariousPluviometerAssignmentDao {
  def getAll: Seq[VariousSituation]

  def get(id: Int): Option[VariousSituation]

  /**
   * Sequence lookup by siteId; the variant below also takes an id and yields an Option instead.
   */
  def getPluviometerAssignements(siteId: Int): Seq[VariousSituation]

  def getPluviometerAssignement(id: Int, siteId: Int): Option[VariousSituation]
}
