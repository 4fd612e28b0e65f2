/*
 * Declares read-only VariousSituation queries, both unfiltered and by siteId, with
 * AnormVariousQualitometerAssignmentDao as Guice's default implementation.
 */
package fr.belrabex.daeau.materiel.itf.variousMateriel.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.variousMateriel.assignment.AnormVariousQualitometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation

@ImplementedBy(classOf[AnormVariousQualitometerAssignmentDao])
trait VariousQualitometerAssignmentDao {
  def getAll: Seq[VariousSituation]

  def get(id: Int): Option[VariousSituation]

  def getQualitometerAssignements(siteId: Int): Seq[VariousSituation]

  /**
   * Both keys are passed, and the Option result can be None, which callers must handle.
   */
  def getQualitometerAssignement(id: Int, siteId: Int): Option[VariousSituation]
}
