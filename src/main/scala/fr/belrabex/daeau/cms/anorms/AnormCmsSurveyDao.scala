/*
 * Reads and writes CMS survey data through Anorm on a Play Database, with each method running in
 * its own transaction. Answer updates replace a recipient's rows by deleting and then re-inserting
 * them. Survey lookups load one definition row and pair it with paragraphs from the injected
 * CmsQuestionDao. The restricted variant first looks up the installation's type and passes it on.
 */
package fr.belrabex.daeau.cms.anorms
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.cms.domain.survey.answer.CmsSurveyAnswerInput
import fr.belrabex.daeau.cms.domain.survey.{CMSSurvey, CMSSurveyWithLinks}
import fr.belrabex.daeau.cms.itf.{CmsQuestionDao, CmsSurveyDao}
import org.joda.time.DateTime
import play.api.db.Database

class AnormCmsSurveyDao @Inject()(implicit database: Database,
                                  cmsQuestionDao: CmsQuestionDao) extends CmsSurveyDao {

  /**
    *  Replaces the recipient's answers to the survey and returns the number of inserted rows
    */
  override def update(idSurvey: Double, recipientType: Double, recipientCode: Double,
             cmsSurveyAnswerInput: Seq[CmsSurveyAnswerInput]): Int =
  // The delete and the inserts share one transaction, so a failed insert rolls back the delete
  // too.
  database.withTransaction { implicit c =>
    // Must run before the inserts, or old and new answers for the same recipient would both
    // remain.
    SQL"""DELETE FROM enquetes_reponses where idenquete=$idSurvey AND typedestinataire=$recipientType AND codedestinataire=$recipientCode""".executeUpdate()

    // Each insert reports one row, so three answers sum to 3; an empty Seq only clears answers and
    // returns 0.
    cmsSurveyAnswerInput.map(
      a => SQL"""INSERT INTO enquetes_reponses(
                                    codedestinataire,
                                    typedestinataire,
                                    idquestion,
                                    reponselong,
                                    reponseboolean,
                                    reponsedate,
                                    reponsetext,
                                    reponsechoixmultiple,
                                    idenquete
                                ) VALUES (
                                    $recipientCode,
                                    $recipientType,
                                    ${a.idQuestion},
                                    ${a.answerLong},
                                    ${a.answerBool},
                                    ${a.answerDate.map(_.toDate)},
                                    ${a.answerText},
                                    ${a.answerMultiChoice},
                                    $idSurvey)""".executeUpdate()).sum
  }

  /**
    *  This function get survey between visit start and visit end
    */
  override def getCMSVisitSurvey(visitDate: DateTime): Option[Long] = database.withTransaction { implicit c =>
    // Strict bounds: a visit dated exactly at datedebut or datefin matches nothing. singleOpt
    // gives None on no row and throws if several open surveys match.
    SQL"select idenquete from enquetes_definitions where datedebut<${visitDate.toDate} and datefin>${visitDate.toDate} and statutenquete=0"
      .as(scalar[Long].singleOpt)
  }

  override def getCMSSurvey(idSurvey: Long): CMSSurveyWithLinks = database.withTransaction { implicit c =>
    // single throws when no survey has this id.
    val survey = SQL"Select * from enquetes_definitions where idenquete = $idSurvey limit 1".as(CMSSurvey.parser.single)

    new CMSSurveyWithLinks(
      survey,
      Some(cmsQuestionDao.getCMSParagraphs(idSurvey))
    )
  }

  override def getRestrictedCMSSurvey(idSurvey: Long, idInstallation: Long): CMSSurveyWithLinks =
    database.withTransaction { implicit c =>
    // single throws for an unknown installation code.
    val installationType = SQL"Select typeinstallation from aep_installations where codeinstallation = $idInstallation limit 1"
      .as(scalar[Long].single)

    val survey = SQL"Select * from enquetes_definitions where idenquete = $idSurvey limit 1".as(CMSSurvey.parser.single)

    new CMSSurveyWithLinks(
      survey,
      Some(cmsQuestionDao.getRestrictedCMSParagraphs(idSurvey, installationType))
    )
  }
}
