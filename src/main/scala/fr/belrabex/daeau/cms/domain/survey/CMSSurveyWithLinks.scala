/*
 * Holds a survey together with its linked paragraphs, built from a CMSSurvey plus paragraphs and
 * read or written as JSON.
 */
package fr.belrabex.daeau.cms.domain.survey

import org.joda.time.DateTime
import ai.x.play.json.Jsonx

case class CMSSurveyWithLinks(idSurvey: Option[Long], surveyDate: Option[DateTime],
                              startDate: Option[DateTime], endDate: Option[DateTime], countryCode: Option[Long],
                              updateDate: Option[DateTime], updateLogin:Option[String], description: Option[String],
                              status: Option[Long], link_paragraphs: Option[Seq[CMSParagraphWithLinks]]){

  /**
   * Copies each CMSSurvey field into the matching position, and passes link_paragraphs through
   * unchanged, so None stays None.
   */
  def this(survey : CMSSurvey, link_paragraphs: Option[Seq[CMSParagraphWithLinks]]) =
    this(survey.idSurvey, survey.surveyDate, survey.startDate, survey.endDate, survey.countryCode, survey.updateDate,
      survey.updateLogin, survey.description, survey.status, link_paragraphs)

}
object CMSSurveyWithLinks{
  /**
   * Because the format sits in the companion object, implicit search finds it wherever this type
   * is serialized, with no import.
   */
  implicit val format = Jsonx.formatCaseClass[CMSSurveyWithLinks]
}
