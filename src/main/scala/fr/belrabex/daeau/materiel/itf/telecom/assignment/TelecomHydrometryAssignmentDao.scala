/*
 * Declares read-only lookups of TelecomSituation records for hydrometry sites: all of them, one by
 * id, all for a siteId, or one id within a siteId. Guice defaults to
 * AnormTelecomHydrometryAssignmentDao.
 */
package fr.belrabex.daeau.materiel.itf.telecom.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.telecom.assignment.AnormTelecomHydrometryAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation

@ImplementedBy(classOf[AnormTelecomHydrometryAssignmentDao])
trait TelecomHydrometryAssignmentDao {
  def getAll: Seq[TelecomSituation]
  def get(id: Int): Option[TelecomSituation]
  def getHydrometryAssignements(siteId: Int): Seq[TelecomSituation]
  def getHydrometryAssignement(id: Int, siteId: Int): Option[TelecomSituation]
}
