/*
 * Contract for reading and replacing the documents attached to one question of one visit; Guice
 * binds it to its Anorm implementation.
 */
package fr.belrabex.daeau.cms.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsAnswerDocDao
import fr.belrabex.daeau.cms.domain.survey.answer.CmsAnswerDoc

@ImplementedBy(classOf[AnormCmsAnswerDocDao])
trait CmsAnswerDocDao {
  def getCmsAnswerDocs(idVisit: Long, idQuestion: Long):Seq[CmsAnswerDoc]

  def getCmsAnswerDocsWC(idVisit: Long, idQuestion: Long)(implicit c: Connection):Seq[CmsAnswerDoc]

  def updateCmsAnswerDocs(idVisit:Long, idQuestion: Long, cmsAnswerDocs: Seq[CmsAnswerDoc]):Int

  /**
   * Works like updateCmsAnswerDocs, but runs on the caller's implicit Connection rather than
   * taking none.
   */
  def updateCmsAnswerDocsWC(idVisit:Long, idQuestion: Long, cmsAnswerDocs: Seq[CmsAnswerDoc])(implicit c: Connection):Int
}
