/*
 * Declares reading a survey's parameters on the caller's connection; Guice defaults it to
 * AnormSurveyParamsDao.
 */
package fr.belrabex.daeau.agri_mobile.links.survey.parameters

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormSurveyParamsDao])
trait SurveyParamsDao {
  def getSurveyParamsWC(idSurvey: Long)(implicit c: Connection): Seq[SurveyParam]
}
