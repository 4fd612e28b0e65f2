/*
 * Holds a survey paragraph together with its linked questions, built from a plain paragraph plus
 * those links, with an implicit JSON format derived for it.
 */
package fr.belrabex.daeau.cms.domain.survey

import ai.x.play.json.Jsonx

case class CMSParagraphWithLinks(idSurvey: Option[Long],
                                 idParagraph: Option[Long],
                                 description: Option[String],
                                 order: Option[Int],
                                 link_questions: Option[Seq[CMSQuestionWithLinks]]) {

  /**
   * Copies the paragraph's four fields unchanged and attaches the given question links.
   */
  def this(paragraph: CMSParagraph,
           link_questions: Option[Seq[CMSQuestionWithLinks]]) {
    this(paragraph.idSurvey, paragraph.idParagraph, paragraph.description,
      paragraph.order, link_questions)
  }
}

object CMSParagraphWithLinks {
  /**
   * Serializing the nested questions needs an implicit format for CMSQuestionWithLinks in scope.
   */
  implicit val format = Jsonx.formatCaseClass[CMSParagraphWithLinks]
}
