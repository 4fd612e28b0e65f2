package fr.belrabex.daeau.cms.domain.survey.answer

import org.joda.time.DateTime
import ai.x.play.json.Jsonx

/**
 * Answers with link to object
 * @param recipientCode Technical installation code
 * @param recipientType Technical installation type
 * @param idQuestion Question that has been answered
 * @param answerLong Number associated to the answer
 * @param answerDate Date associated to the answer
 * @param answerText Text associated to the answer
 * @param answerMultiChoice Multiple choices associated to the answer
 * @param idSurvey Survey that contains the question
 * @param answerBool Boolean (yes/no) associated to the answer
 * @param idParagraph Paragraph that contains the question
 * @param idVisit Visit concerned by the answer
 * @param idCampaign Campaign concerned by the answer
 * @param link_documents List of documents associated to the answer
 */
case class CmsAnswerWithLinks(recipientCode: Option[Long] = None,
                              recipientType: Option[Long] = None,
                              idQuestion: Option[Long] = None,
                              answerLong: Option[Long] = None,
                              answerDate: Option[DateTime] = None,
                              answerText: Option[String] = None,
                              answerMultiChoice: Option[String] = None,
                              idSurvey: Option[Long] = None,
                              answerBool: Option[Boolean] = None,
                              idParagraph: Option[Long] = None,
                              idVisit: Option[Long] = None,
                              idCampaign: Option[Long] = None,
                              link_documents: Option[Seq[CmsAnswerDoc]] = None) {

  /**
   * Auxiliary constructor that copies every answer field and attaches the documents. Arguments are
   * passed by position, and most are Option[Long], so swapping two of them (for example idSurvey
   * and idParagraph) would still compile. Keep this list in the same order as the primary
   * constructor whenever a field is added or moved.
   */
  def this(answer: CmsAnswer, link_documents: Option[Seq[CmsAnswerDoc]]) {
    this(
      answer.recipientCode, answer.recipientType, answer.idQuestion, answer.answerLong, answer.answerDate,
      answer.answerText, answer.answerMultiChoice, answer.idSurvey, answer.answerBool, answer.idParagraph, answer.idVisit,
      answer.idCampaign, link_documents
    )
  }
}

object CmsAnswerWithLinks {
  /**
   * Reads and writes all fields by name, including link_documents, so Formats for CmsAnswerDoc and
   * Joda DateTime must be found implicitly where this is compiled.
   */
  implicit val format = Jsonx.formatCaseClass[CmsAnswerWithLinks]
}
