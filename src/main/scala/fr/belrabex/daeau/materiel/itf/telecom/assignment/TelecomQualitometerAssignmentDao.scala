/*
 * Declares read-only lookups of TelecomSituation records for qualitometer sites: all of them, one
 * by id, all for a siteId, or one id within a siteId. Guice defaults to
 * AnormTelecomQualitometerAssignmentDao.
 */
package fr.belrabex.daeau.materiel.itf.telecom.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.telecom.assignment.AnormTelecomQualitometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation

@ImplementedBy(classOf[AnormTelecomQualitometerAssignmentDao])
trait TelecomQualitometerAssignmentDao {
  def getAll: Seq[TelecomSituation]
  def get(id: Int): Option[TelecomSituation]
  def getQualitometerAssignements(siteId: Int): Seq[TelecomSituation]
  def getQualitometerAssignement(id: Int, siteId: Int): Option[TelecomSituation]
}
