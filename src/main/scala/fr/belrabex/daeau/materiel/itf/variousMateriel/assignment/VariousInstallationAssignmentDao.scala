/*
 * Declares read-only queries for VariousSituation records, keyed by id, by siteId, or by both
 * together.
 */
package fr.belrabex.daeau.materiel.itf.variousMateriel.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.variousMateriel.assignment.AnormVariousInstallationAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation

/**
 * When no module binds this trait explicitly, Guice falls back to
 * AnormVariousInstallationAssignmentDao.
 */
@ImplementedBy(classOf[AnormVariousInstallationAssignmentDao])
trait VariousInstallationAssignmentDao {
  def getAll: Seq[VariousSituation]

  def get(id: Int): Option[VariousSituation]

  def getInstallationAssignements(siteId: Int): Seq[VariousSituation]

  def getInstallationAssignement(id: Int, siteId: Int): Option[VariousSituation]
}
