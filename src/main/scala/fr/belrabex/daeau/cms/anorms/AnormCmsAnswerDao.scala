/*
 * Reads and rewrites the survey answers stored for one visit, each paired with the documents
 * linked to its question. The public methods open a connection or transaction on the injected
 * database and delegate to the WC variants, which take an implicit connection so callers can run
 * them inside their own transaction. Document reads and writes go through the injected
 * CmsAnswerDocDao on that same connection.
 */
package fr.belrabex.daeau.cms.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.cms.domain.survey.answer.{CmsAnswer, CmsAnswerWithLinks}
import fr.belrabex.daeau.cms.itf.{CmsAnswerDao, CmsAnswerDocDao}
import play.api.db.Database

class AnormCmsAnswerDao @Inject() (implicit database: Database, cmsAnswerDocDao: CmsAnswerDocDao) extends CmsAnswerDao {

  override def getCmsAnswers(idVisit: Long): Seq[CmsAnswerWithLinks] = {
    database.withConnection { implicit c => getCmsAnswersWC(idVisit) }
  }

  override def getCmsAnswersWC(idVisit: Long)(implicit c: Connection): Seq[CmsAnswerWithLinks] = {
    val answers = SQL"SELECT * FROM enquetes_reponses WHERE codevisite=$idVisit".as(CmsAnswer.parser.*)

    // Answers without a question id get Some of an empty list instead of a document lookup, so
    // links are always Some here.
    answers.map(answer => new CmsAnswerWithLinks(answer, Some(if(answer.idQuestion.isDefined) cmsAnswerDocDao.getCmsAnswerDocsWC(idVisit, answer.idQuestion.get) else Seq())))
  }

  override def updateCmsAnswers(idVisit: Long, cmsAnswers: Seq[CmsAnswerWithLinks]): Int = {
    // A transaction makes the delete and the inserts succeed or fail together, so a failed insert
    // leaves the previous answers in place.
    database.withTransaction { implicit c => updateCmsAnswersWC(idVisit, cmsAnswers) }
  }

  // Replaces all answers of the visit, along with the documents linked to each answered question
  override def updateCmsAnswersWC(idVisit: Long, cmsAnswers: Seq[CmsAnswerWithLinks])(implicit c: java.sql.Connection) = {
    // The result adds deleted rows, inserted rows and document update counts: deleting 3 rows,
    // inserting 2 and writing 4 documents returns 9. Documents are written only when both
    // idQuestion and link_documents are defined.
    SQL"DELETE FROM enquetes_reponses WHERE codevisite = $idVisit".executeUpdate() +
    cmsAnswers.map(cmsAnswer => {
       SQL"""INSERT INTO enquetes_reponses (codedestinataire, typedestinataire, idquestion, reponselong, reponsedate, reponsetext,
                                                    reponsechoixmultiple, idenquete, reponseboolean, idparagraphe, codevisite, codecampagne)
                    VALUES (
                        ${cmsAnswer.recipientCode},
                        ${cmsAnswer.recipientType},
                        ${cmsAnswer.idQuestion},
                        ${cmsAnswer.answerLong},
                        ${cmsAnswer.answerDate.map(dateTime => dateTime.toDate)},
                        ${cmsAnswer.answerText},
                        ${cmsAnswer.answerMultiChoice},
                        ${cmsAnswer.idSurvey},
                        ${cmsAnswer.answerBool},
                        ${cmsAnswer.idParagraph},
                        $idVisit,
                        ${cmsAnswer.idCampaign}
                    )""".executeUpdate() +
      (if(cmsAnswer.idQuestion.isDefined) cmsAnswer.link_documents.map(links => cmsAnswerDocDao.updateCmsAnswerDocsWC(idVisit, cmsAnswer.idQuestion.get, links)).getOrElse(0) else 0)
    }).sum
  }

}
