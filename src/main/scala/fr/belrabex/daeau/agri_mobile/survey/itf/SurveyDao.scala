package fr.belrabex.daeau.agri_mobile.survey.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.survey.anorm.AnormSurveyDao
import fr.belrabex.daeau.agri_mobile.survey.domain.{DeclarationWarning, ExploitationCodification, SurveyDuplicateParams, SurveySummaryWithLinks, SurveyWithLinks, SurveyWithStats}
import fr.belrabex.daeau.agri_mobile.survey.model.Survey

/**
 * Guice uses AnormSurveyDao only when no module binds this trait explicitly; an explicit binding
 * replaces it everywhere.
 */
@ImplementedBy(classOf[AnormSurveyDao])
trait SurveyDao {

  /**
   * Retrieve a survey
   *
   * @param idSurvey survey identifier
   * @return survey
   */
  def getSurvey(idSurvey: Long): Option[SurveyWithLinks]

  /**
   * Get all surveys
   *
   * @return Get all surveys
   */
  def getSurveys(): Seq[Survey]

  /**
   * Get all surveys with stats
   *
   * @return Get all surveys
   */
  def getSurveysWithStats(): Seq[SurveyWithStats]

  /**
   * Create a survey
   *
   * @param surveyWL new survey
   * @param updateLogin user who creates the survey
   */
  def createSurvey(surveyWL: SurveyWithLinks, updateLogin: String) : Long

  /**
   * Update a survey
   *
   * @param idSurvey survey identifier
   * @param updateLogin user who update the survey
   * @param surveyWL new attributes
   * @return because it is a usual anorm request : 0 if the update fail
   */
  def updateSurvey(idSurvey: Long, updateLogin: String, surveyWL: Option[SurveyWithLinks]): Int

  /**
   * Same arguments as updateSurvey, but it runs on the caller's implicit Connection. The update
   * can therefore share that connection, and any transaction open on it, with other calls such as
   * getSurveyCodifications.
   */
  def updateSurveyWC(idSurvey: Long, updateLogin: String, surveyWL: Option[SurveyWithLinks])
                   (implicit c:Connection): Int

  /**
   * Reads on the caller's connection, so it also sees uncommitted changes made earlier on that
   * same connection.
   */
  def getSurveyCodifications(idSurvey: Long)(implicit c:Connection): Seq[ExploitationCodification]

  /**
   * Set the administrative user of an exploitations
   *
   * @param user administrative user of the exploitation
   * @param idExploitation identifier of the exploitation
   */
  def changeAdminExploitation(user: String, idExploitation: Long): Int

  /**
   * Delete the administrative user of an exploitations
   *
   * @param user administrative user of the exploitation
   * @param idExploitation identifier of the exploitation
   */
  def deleteAdminExploitation(user: String, idExploitation: Long): Int

  /**
    * Duplicate a survey
    * @param sdp including :
    *                             * idSurvey : The id of the survey to duplicate
    *                             * user : the user that duplicate the survey
    * @return Tuple of survey ids
    */
  def duplicateSurvey(sdp: SurveyDuplicateParams): (Long, Long)

  /**
    * Control declaration's warnings for a particular survey and a list of exploitations
    * @param idSurvey The id of the survey related to the declarations to be controlled
    * @param idExploitations A list of exploitation to be controlled
    * @param year Year of declaration
    */
  def controlSurveyDeclarations(idSurvey: Long, idExploitations: Seq[Long], year: Int, forceCheck: Boolean): Seq[DeclarationWarning]

  def getSurveyWithDeclarationsIds(): Seq[SurveySummaryWithLinks]
}
