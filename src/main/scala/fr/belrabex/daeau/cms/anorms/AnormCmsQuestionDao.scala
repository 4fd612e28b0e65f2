/*
 * Loads a survey's content tree from the database with Anorm: its paragraphs, each paragraph's
 * questions, and each question's value rows. Every query runs on the caller's implicit Connection.
 * The restricted variants filter paragraphs and questions by installation type, but value rows are
 * never filtered. The tree is built one query per paragraph and per question, so a survey with P
 * paragraphs and Q questions costs 1 + P + Q queries.
 */
package fr.belrabex.daeau.cms.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.cms.domain.survey._
import fr.belrabex.daeau.cms.itf.CmsQuestionDao
import play.api.db.Database

case class AnormCmsQuestionDao @Inject() (implicit val database: Database) extends CmsQuestionDao {
  override def getCMSParagraphs(idSurvey: Long)(implicit c: Connection): Seq[CMSParagraphWithLinks] = {
    val paragraphs = SQL"""Select * from enquetes_paragraphes where idenquete = $idSurvey""".as(CMSParagraph.parser.*)
    // Each parsed paragraph must carry an idParagraph, since .get throws NoSuchElementException on
    // None.
    paragraphs.map(paragraph => new CMSParagraphWithLinks(paragraph, Some(this.getCMSQuestions(idSurvey, paragraph.idParagraph.get))))
  }

  // Keeps paragraphs without installation restriction, or those linked to the given installation type
  override def getRestrictedCMSParagraphs(idSurvey: Long, installationType: Long)(implicit c: Connection): Seq[CMSParagraphWithLinks] = {
    // para1 counts all installation links of the paragraph and para2 only those matching
    // installationType. For example, a paragraph linked to types 1 and 3 and asked for type 2
    // gives para1=2 and para2=0, so it is dropped. Asked for type 3, it gives para2=1 and is kept.
    val paragraphs = SQL"""select * from enquetes_paragraphes ep
                              	where idenquete = $idSurvey
                              		and (select case when para1.nb=0 then true when para2.nb>0 then true else false end from
                              				(select count(*) as nb from enquetes_paragraphes_installations
                              				 	where (idenquete=$idSurvey and idparagraphe=ep.idparagraphe)) as para1,
                              				(select count(*) as nb from enquetes_paragraphes_installations
                              				 	where (idenquete=$idSurvey and idparagraphe=ep.idparagraphe and typeinstallation=$installationType)) as para2)""".as(CMSParagraph.parser.*)
    // The questions under each kept paragraph are filtered again with the same installation type.
    paragraphs.map(paragraph => new CMSParagraphWithLinks(paragraph, Some(this.getRestrictedCMSQuestions(idSurvey, paragraph.idParagraph.get, installationType))))
  }

  override def getCMSQuestions(idSurvey: Long, idParagraph: Long)(implicit c: Connection): Seq[CMSQuestionWithLinks] = {
    val questions = SQL"""Select * from enquetes_questions where idenquete = $idSurvey and idparagraphe = $idParagraph""".as(CMSQuestion.parser.*)
    questions.map(question => new CMSQuestionWithLinks(question, Some(this.getCMSQuestionValues(idSurvey, question.idQuestion.get))))
  }

  // Keeps questions without installation restriction, or those linked to the given installation type
  override def getRestrictedCMSQuestions(idSurvey: Long, idParagraph: Long, installationType: Long)(implicit c: Connection): Seq[CMSQuestionWithLinks] = {
    // Same two-count test as for paragraphs, applied to the question's own installation links.
    val questions = SQL"""select * from enquetes_questions eq
                             	where idenquete = $idSurvey and idparagraphe = $idParagraph
                             		and (select case when para1.nb=0 then true when para2.nb>0 then true else false end from
                             				(select count(*) as nb from enquetes_questions_installations
                             				 	where (idenquete=$idSurvey and idquestion=eq.idquestion)) as para1,
                             				(select count(*) as nb from enquetes_questions_installations
                             				 	where (idenquete=$idSurvey and idquestion=eq.idquestion and typeinstallation=$installationType)) as para2)""".as(CMSQuestion.parser.*)
    // Value rows are loaded unfiltered, exactly as in getCMSQuestions.
    questions.map(question => new CMSQuestionWithLinks(question, Some(this.getCMSQuestionValues(idSurvey, question.idQuestion.get))))
  }

  /**
   * Returns an empty Seq when the question has no value rows.
   */
  override def getCMSQuestionValues(idSurvey: Long, idQuestion: Long)(implicit c: Connection): Seq[CMSQuestionValue] = SQL"""Select * from enquetes_questions_valeurs where idenquete = $idSurvey and idquestion = $idQuestion""".as(CMSQuestionValue.parser.*)
}
