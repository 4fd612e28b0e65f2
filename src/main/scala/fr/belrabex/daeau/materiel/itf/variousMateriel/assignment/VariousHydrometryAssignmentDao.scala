/*
 * Declares read-only queries that return VariousSituation records, either as a sequence or as an
 * Option that may be empty.
 */
package fr.belrabex.daeau.materiel.itf.variousMateriel.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.variousMateriel.assignment.AnormVariousHydrometryAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation

/**
 * When no module binds this trait explicitly, Guice injects the Anorm class named here.
 */
@ImplementedBy(classOf[AnormVariousHydrometryAssignmentDao])
trait VariousHydrometryAssignmentDao {
  def getAll: Seq[VariousSituation]

  def get(id: Int): Option[VariousSituation]

  def getHydrometryAssignements(siteId: Int): Seq[VariousSituation]

  def getHydrometryAssignement(id: Int, siteId: Int): Option[VariousSituation]
}
