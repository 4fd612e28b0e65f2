/*
 * Declares read-only lookups of TelecomSituation records for installation sites: all of them, one
 * by id, all for a siteId, or one id within a siteId. Guice defaults to
 * AnormTelecomInstallationAssignmentDao.
 */
package fr.belrabex.daeau.materiel.itf.telecom.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.telecom.assignment.AnormTelecomInstallationAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation

@ImplementedBy(classOf[AnormTelecomInstallationAssignmentDao])
trait TelecomInstallationAssignmentDao {
  def getAll: Seq[TelecomSituation]
  def get(id: Int): Option[TelecomSituation]
  def getInstallationAssignements(siteId: Int): Seq[TelecomSituation]
  def getInstallationAssignement(id: Int, siteId: Int): Option[TelecomSituation]
}
