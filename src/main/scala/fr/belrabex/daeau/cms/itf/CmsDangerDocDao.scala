/*
 * Contract for documents attached to dangers, addressed either by visit and danger or by danger
 * alone; each danger-only form, including delete, needs the caller's implicit Connection.
 */
package fr.belrabex.daeau.cms.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsDangerDocDao
import fr.belrabex.daeau.cms.domain.survey.danger.CmsDangerDoc

@ImplementedBy(classOf[AnormCmsDangerDocDao])
trait CmsDangerDocDao {
  def getCmsDangerDocs(idVisit: Long, idDanger: Long):Seq[CmsDangerDoc]

  def getCmsDangerDocsWC(idVisit: Long, idDanger: Long)(implicit c: Connection):Seq[CmsDangerDoc]

  def updateCmsDangerDocs(idVisit:Long, idDanger: Long, cmsDangerDocs: Seq[CmsDangerDoc]):Int

  def updateCmsDangerDocsWC(idVisit:Long, idDanger: Long, cmsDangerDocs: Seq[CmsDangerDoc])(implicit c: Connection):Int

  /**
   * This overload takes only the danger id and no visit id, unlike getCmsDangerDocsWC above, which
   * needs both.
   */
  def getCmsDangerDocsWC(idDanger: Long)(implicit c: Connection): Seq[CmsDangerDoc]

  def updateCmsDangerDocsWC(idDanger:Long, cmsDangerDocs: Seq[CmsDangerDoc])(implicit c: Connection):Int

  def deleteCmsDangerDocsWC(idDanger: Long)(implicit c: Connection): Int
}
