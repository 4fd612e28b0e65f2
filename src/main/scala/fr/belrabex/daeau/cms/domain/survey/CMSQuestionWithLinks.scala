/*
 * Holds a survey question's fields together with an optional list of its answer values, with a
 * Play JSON Format for reading and writing the combined record.
 */
package fr.belrabex.daeau.cms.domain.survey

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class CMSQuestionWithLinks(idSurvey: Option[Long], idParagraph: Option[Long], idQuestion: Option[Long],
                      description: Option[String], questionType: Option[Long], obligatory: Option[Boolean],
                     order: Option[Int], sandreField: Option[String], inputComment: Option[Boolean],
                                link_questionValues: Option[Seq[CMSQuestionValue]]) {

  /**
   * Copies each field of the question unchanged, in the primary constructor's order, and attaches
   * the given value list.
   */
  def this(question: CMSQuestion, link_questionValues: Option[Seq[CMSQuestionValue]]) =
    this(question.idSurvey, question.idParagraph, question.idQuestion, question.description, question.questionType,
      question.obligatory, question.order, question.sandreField, question.inputComment, link_questionValues)
}

object CMSQuestionWithLinks {
  /**
   * JSON keys follow the field names as written, for example link_questionValues.
   */
  implicit val format: Format[CMSQuestionWithLinks] = Jsonx.formatCaseClass[CMSQuestionWithLinks]
}
