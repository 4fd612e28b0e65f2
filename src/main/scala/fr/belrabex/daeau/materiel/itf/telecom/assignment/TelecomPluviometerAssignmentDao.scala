/*
 * Declares read-only lookups of TelecomSituation records for pluviometer sites: all of them, one
 * by id, all for a siteId, or one id within a siteId. Guice defaults to
 * AnormTelecomPluviometerAssignmentDao.
 */
package fr.belrabex.daeau.materiel.itf.telecom.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.telecom.assignment.AnormTelecomPluviometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation

@ImplementedBy(classOf[AnormTelecomPluviometerAssignmentDao])
trait TelecomPluviometerAssignmentDao {
  def getAll: Seq[TelecomSituation]
  def get(id: Int): Option[TelecomSituation]
  def getPluviometerAssignements(siteId: Int): Seq[TelecomSituation]
  def getPluviometerAssignement(id: Int, siteId: Int): Option[TelecomSituation]
}
