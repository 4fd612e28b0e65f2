/*
 * Declares read-only VariousSituation queries; Guice injects AnormVariousPiezometerAssignmentDao
 * for this trait unless a module binds another class.
 */
package fr.belrabex.daeau.materiel.itf.variousMateriel.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.variousMateriel.assignment.AnormVariousPiezometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation

@ImplementedBy(classOf[AnormVariousPiezometerAssignmentDao])
trait VariousPiezometerAssignmentDao {
  def getAll: Seq[VariousSituation]

  /**
   * Callers must handle None, the empty Option result, for an id without a record.
   */
  def get(id: Int): Option[VariousSituation]

  def getPiezometerAssignements(siteId: Int): Seq[VariousSituation]

  def getPiezometerAssignement(id: Int, siteId: Int): Option[VariousSituation]
}
