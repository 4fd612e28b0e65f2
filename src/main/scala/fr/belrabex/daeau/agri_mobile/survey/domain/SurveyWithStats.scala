/*
 * Pairs a survey record with its declaration counts, last export dates and volume totals, and
 * reads and writes the result as JSON through a Play Format. The secondary constructor copies the
 * thirteen Survey fields in order and appends the figures, so a caller holding a Survey supplies
 * only the statistics.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.survey.model.Survey
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * The auxiliary constructor passes arguments by position, so any reordering or insertion here must
 * be mirrored there.
 */
case class SurveyWithStats(idSurvey: Long,
                           year: Option[Int],
                           statusCode: Option[Int],
                           startDate: Option[DateTime],
                           comment: Option[String],
                           endDate: Option[DateTime],
                           updateDate: Option[DateTime],
                           updateLogin: Option[String],
                           cmsId: Option[Int],
                           name: Option[String],
                           contributorId: Option[Long],
                           ddtLimitDate: Option[DateTime],
                           agencyLimitDate: Option[DateTime],
                           nbDeclarationsValidated: Option[Int],
                           nbDeclarations: Option[Int],
                           ddtLastExportDate: Option[DateTime],
                           agencyLastExportDate: Option[DateTime],
                           requestedVolume : Option[Double],
                           allocatedVolume : Option[Double],
                           allowedVolume : Option[Double]) {
  def this(survey : Survey, nbDeclarationsValidated : Option[Int], nbDeclarations : Option[Int],
           ddtLastExportDate : Option[DateTime], agencyLastExportDate : Option[DateTime],
           requestedVolume : Option[Double], allocatedVolume : Option[Double], allowedVolume : Option[Double]) = {
    // Swapping two fields of the same type, such as the two export dates or two volumes, would
    // still compile and silently misplace values.
    this(survey.idSurvey, survey.year, survey.statusCode, survey.startDate, survey.comment, survey.endDate,
      survey.updateDate, survey.updateLogin, survey.cmsId, survey.name, survey.contributorId, survey.ddtLimitDate,
      survey.agencyLimitDate, nbDeclarationsValidated, nbDeclarations, ddtLastExportDate, agencyLastExportDate,
      requestedVolume, allocatedVolume, allowedVolume)
  }
}

object SurveyWithStats {
  /**
   * The macro derives both reading and writing from the primary constructor's fields, so JSON keys
   * match the field names.
   */
  implicit val accessibilitesWrites: Format[SurveyWithStats] = Jsonx.formatCaseClass[SurveyWithStats]
}
