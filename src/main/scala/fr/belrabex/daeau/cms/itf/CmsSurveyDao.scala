/*
 * Contract for surveys: store submitted answers, look up an optional survey id from a visit date,
 * and load a survey with its links, either whole or restricted by installation.
 */
package fr.belrabex.daeau.cms.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsSurveyDao
import fr.belrabex.daeau.cms.domain.survey.answer.CmsSurveyAnswerInput
import fr.belrabex.daeau.cms.domain.survey._
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormCmsSurveyDao])
trait CmsSurveyDao {

  /**
   * The ids here are Double, unlike the Long ids used by the other methods.
   */
  def update(idSurvey: Double, recipientType: Double, recipientCode: Double,
             cmsSurveyAnswerInput: Seq[CmsSurveyAnswerInput]): Int

  def getCMSVisitSurvey(visitDate: DateTime): Option[Long]

  def getCMSSurvey(idSurvey: Long): CMSSurveyWithLinks

  def getRestrictedCMSSurvey(idSurvey: Long, idInstallation: Long): CMSSurveyWithLinks
}
