/*
 * Groups a survey id, user, new year and name, and three Joda dates into one value that converts
 * to and from JSON.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain

import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class SurveyDuplicateParams(
  idSurvey: Long,
  user: String,
  newSurveyYear: Int,
  newSurveyName: String,
  startDate: DateTime,
  endDate: DateTime,
  adminEndDate: DateTime
)

object SurveyDuplicateParams{
  /**
   * Jsonx derives the format from the field names, which become the JSON keys.
   */
  implicit val format: Format[SurveyDuplicateParams] = Jsonx.formatCaseClass[SurveyDuplicateParams]
}
