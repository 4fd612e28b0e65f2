/*
 * Contract for reading a survey's structure: its paragraphs, the questions within a paragraph, and
 * the values a question offers, each needing the caller's implicit Connection.
 */
package fr.belrabex.daeau.cms.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsQuestionDao
import fr.belrabex.daeau.cms.domain.survey._

@ImplementedBy(classOf[AnormCmsQuestionDao])
trait CmsQuestionDao {

  def getCMSParagraphs(idSurvey: Long)(implicit c: Connection): Seq[CMSParagraphWithLinks]

  /**
   * The Restricted forms take the same survey keys as their unrestricted counterparts, plus an
   * extra installationType argument.
   */
  def getRestrictedCMSParagraphs(idSurvey: Long, installationType: Long)
                                (implicit c: Connection): Seq[CMSParagraphWithLinks]

  def getCMSQuestions(idSurvey: Long, idParagraph: Long)(implicit c: Connection): Seq[CMSQuestionWithLinks]

  def getRestrictedCMSQuestions(idSurvey: Long, idParagraph: Long, installationType: Long)
                               (implicit c: Connection): Seq[CMSQuestionWithLinks]

  def getCMSQuestionValues(idSurvey: Long, idQuestion: Long)(implicit c: Connection): Seq[CMSQuestionValue]
}
