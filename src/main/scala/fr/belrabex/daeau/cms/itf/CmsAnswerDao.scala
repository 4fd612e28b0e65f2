/*
 * Contract for reading and replacing the answers attached to one visit; Guice binds it to its
 * Anorm implementation.
 */
package fr.belrabex.daeau.cms.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsAnswerDao
import fr.belrabex.daeau.cms.domain.survey.answer.CmsAnswerWithLinks

@ImplementedBy(classOf[AnormCmsAnswerDao])
trait CmsAnswerDao {
  def getCmsAnswers(idVisit: Long): Seq[CmsAnswerWithLinks]

  /**
   * The Connection comes in implicitly, so callers can run this read on a connection they already
   * hold, together with other calls.
   */
  def getCmsAnswersWC(idVisit: Long)(implicit c: Connection): Seq[CmsAnswerWithLinks]

  def updateCmsAnswers(idVisit: Long, cmsAnswers: Seq[CmsAnswerWithLinks]): Int

  def updateCmsAnswersWC(idVisit: Long, cmsAnswers: Seq[CmsAnswerWithLinks])(implicit c: Connection): Int
}
