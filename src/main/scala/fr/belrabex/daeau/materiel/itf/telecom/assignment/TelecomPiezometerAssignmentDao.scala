/*
 * Declares read-only lookups of TelecomSituation records for piezometer sites: all of them, one by
 * id, all for a siteId, or one id within a siteId. Guice defaults to
 * AnormTelecomPiezometerAssignmentDao.
 */
package fr.belrabex.daeau.materiel.itf.telecom.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.telecom.assignment.AnormTelecomPiezometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation

@ImplementedBy(classOf[AnormTelecomPiezometerAssignmentDao])
trait TelecomPiezometerAssignmentDao {
  def getAll: Seq[TelecomSituation]
  def get(id: Int): Option[TelecomSituation]
  def getPiezometerAssignements(siteId: Int): Seq[TelecomSituation]
  def getPiezometerAssignement(id: Int, siteId: Int): Option[TelecomSituation]
}
