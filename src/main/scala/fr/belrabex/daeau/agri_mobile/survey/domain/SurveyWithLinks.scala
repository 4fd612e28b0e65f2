/*
 * Combines a survey's own fields with three optional lists of linked data: declarations with
 * stats, exploitation codifications and survey parameters. The secondary constructor builds one
 * from an existing Survey plus those lists. The companion object supplies the implicit Play JSON
 * Format that reads and writes the class.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.links.survey.parameters.SurveyParam
import fr.belrabex.daeau.agri_mobile.survey.model.Survey
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * The three link lists default to None, so the class can be built from the fifteen survey fields
 * alone.
 */
case class SurveyWithLinks(
    idSurvey: Long,
    year: Option[Int],
    statusCode: Option[Int],
    startDate: Option[DateTime],
    comment: Option[String],
    endDate: Option[DateTime],
    updateDate: Option[DateTime],
    updateLogin: Option[String],
    cmsId: Option[Int],
    name: Option[String],
    adminEndDate: Option[DateTime],
    contributorId: Option[Long],
    ddtLimitDate: Option[DateTime],
    agencyLimitDate: Option[DateTime],
    surveyType: Option[Int],
    link_declarations: Option[Seq[DeclarationWithStatsLinks]] = None,
    link_codifications: Option[Seq[ExploitationCodification]] = None,
    link_params: Option[Seq[SurveyParam]] = None
) {

    /**
     * Copies the Survey's fields by position, so this argument order must match the primary
     * constructor. Several fields share a type, such as the five Option[DateTime] dates, so a
     * swapped pair would still compile but put values in the wrong fields.
     */
    def this(survey: Survey, link_declarations: Option[Seq[DeclarationWithStatsLinks]],
              link_codifications: Option[Seq[ExploitationCodification]], link_params: Option[Seq[SurveyParam]]) {
        this(survey.idSurvey, survey.year, survey.statusCode, survey.startDate, survey.comment,
            survey.endDate, survey.updateDate, survey.updateLogin, survey.cmsId, survey.name, survey.adminEndDate,
            survey.contributorId, survey.ddtLimitDate, survey.agencyLimitDate, survey.surveyType, link_declarations,
            link_codifications, link_params)
    }
}

object SurveyWithLinks {
    /**
     * Derived by Jsonx from all eighteen constructor fields, including the three link lists.
     */
    implicit val accessibilitesWrites: Format[SurveyWithLinks] = Jsonx.formatCaseClass[SurveyWithLinks]
}
