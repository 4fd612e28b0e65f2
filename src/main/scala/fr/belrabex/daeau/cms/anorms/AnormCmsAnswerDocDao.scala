/*
 * Reads and replaces the document rows of one visit's question in enquetes_reponses_doc through
 * anorm over a Play Database. Each public method has a WC twin that takes an open Connection. The
 * plain versions open a connection, or a transaction for the update, and then delegate, so the
 * delete and the inserts commit or roll back together.
 */
package fr.belrabex.daeau.cms.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.cms.domain.survey.answer.CmsAnswerDoc
import fr.belrabex.daeau.cms.itf.CmsAnswerDocDao
import play.api.db.Database

class AnormCmsAnswerDocDao @Inject () (implicit database: Database) extends CmsAnswerDocDao {
  override def getCmsAnswerDocs(idVisit: Long, idQuestion: Long): Seq[CmsAnswerDoc] = database.withConnection { implicit c =>
    getCmsAnswerDocsWC(idVisit, idQuestion)
  }

  override def getCmsAnswerDocsWC(idVisit: Long, idQuestion: Long)(implicit c: Connection): Seq[CmsAnswerDoc] =
    // CmsAnswerDoc.parser maps each row, and .* yields an empty Seq when no row matches.
    SQL"SELECT * FROM enquetes_reponses_doc WHERE codevisite = $idVisit and idquestionlie = $idQuestion".as(CmsAnswerDoc.parser.*)

  override def updateCmsAnswerDocs(idVisit: Long, idQuestion: Long, cmsAnswerDocs: Seq[CmsAnswerDoc]): Int
  = database.withTransaction { implicit c =>
    updateCmsAnswerDocsWC(idVisit, idQuestion, cmsAnswerDocs)
  }

  // Replaces the documents of the visit's question: deletes the existing rows, then inserts the given ones
  override def updateCmsAnswerDocsWC(idVisit: Long, idQuestion: Long, cmsAnswerDocs: Seq[CmsAnswerDoc])(implicit c: Connection):
  Int = {
    // The result sums the deleted and inserted row counts: 2 old rows replaced by 3 docs gives 5.
    // An empty Seq only deletes.
    SQL"""DELETE FROM enquetes_reponses_doc WHERE codevisite = $idVisit and idquestionlie = $idQuestion""".executeUpdate() +
      cmsAnswerDocs.map (cmsAnswerDoc => {
        // idQuestion and idVisit come from the arguments, not from each doc, so every inserted row
        // lands under the key just deleted.
        SQL"""INSERT INTO enquetes_reponses_doc (idenquete, codeinstallation, idquestionlie, nomdocument, description, codevisite, codecampagne)
                    VALUES (
                        ${cmsAnswerDoc.idSurvey},
                        ${cmsAnswerDoc.idInstallation},
                        $idQuestion,
                        ${cmsAnswerDoc.docName},
                        ${cmsAnswerDoc.description},
                        $idVisit,
                        ${cmsAnswerDoc.idCampaign}
                )""".executeUpdate()

      }).sum
  }
}
