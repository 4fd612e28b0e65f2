/*
 * Reads and replaces the document rows linked to a danger in the pgsse_dangers_doc table, using
 * Anorm. Methods without the WC suffix get a connection or transaction from the injected Database
 * and hand off to their WC twin. The WC methods run on a caller-supplied implicit Connection, so
 * several calls can share one transaction. Updates delete the matching rows and then insert the
 * given list.
 */
package fr.belrabex.daeau.cms.anorms

import anorm._
import fr.belrabex.daeau.cms.domain.survey.danger.CmsDangerDoc
import fr.belrabex.daeau.cms.itf.CmsDangerDocDao
import javax.inject.Inject
import play.api.db.Database

import java.sql.Connection

case class AnormCmsDangerDocDao @Inject() (implicit val database: Database) extends CmsDangerDocDao {

  override def getCmsDangerDocs(idVisit: Long, idDanger: Long): Seq[CmsDangerDoc] =
    database.withConnection { implicit c =>
      getCmsDangerDocsWC(idVisit, idDanger)
    }

  override def getCmsDangerDocsWC(idVisit: Long, idDanger: Long)(implicit c: Connection): Seq[CmsDangerDoc] = {
    SQL"SELECT * FROM pgsse_dangers_doc WHERE codevisite = $idVisit and iddanger = $idDanger"
      .as(CmsDangerDoc.parser.*)
  }

  /**
   * withTransaction commits the delete and the inserts together, so a failing insert rolls back
   * the delete and the old rows stay.
   */
  override def updateCmsDangerDocs(idVisit: Long, idDanger: Long, cmsDangerDocs: Seq[CmsDangerDoc]): Int =
    database.withTransaction { implicit c =>
      updateCmsDangerDocsWC(idVisit, idDanger, cmsDangerDocs)
    }

  override def updateCmsDangerDocsWC(idVisit: Long, idDanger: Long, cmsDangerDocs: Seq[CmsDangerDoc])(
      implicit c: Connection): Int = {
    // Result is deleted plus inserted rows, e.g. 2 old rows replaced by 3 gives 5. An empty list
    // only deletes.
    SQL"""DELETE FROM pgsse_dangers_doc WHERE codevisite = $idVisit and iddanger = $idDanger""".executeUpdate() +
      cmsDangerDocs.map { cmsDangerDoc =>
        SQL"""INSERT INTO pgsse_dangers_doc (idenquete, typesite, codesite, iddanger, nomdocument, description, codevisite, codecampagne)
                    VALUES (
                        ${cmsDangerDoc.idSurvey},
                        ${cmsDangerDoc.siteType},
                        ${cmsDangerDoc.siteCode},
                        $idDanger,
                        ${cmsDangerDoc.docName},
                        ${cmsDangerDoc.description},
                        $idVisit,
                        ${cmsDangerDoc.idCampaign}
                )""".executeUpdate()
      }.sum
  }

  /**
   * Unlike the overload above, this matches the danger's rows for every visit.
   */
  override def getCmsDangerDocsWC(idDanger: Long)(implicit c: Connection): Seq[CmsDangerDoc] = {
    SQL"SELECT * FROM pgsse_dangers_doc WHERE iddanger = $idDanger"
      .as(CmsDangerDoc.parser.*)
  }

  /**
   * Deletes the danger's rows for all visits. The inserts do not supply idenquete, codevisite or
   * codecampagne.
   */
  override def updateCmsDangerDocsWC(idDanger: Long, cmsDangerDocs: Seq[CmsDangerDoc])(implicit c: Connection): Int = {
    SQL"""delete from pgsse_dangers_doc where idDanger = $idDanger""".executeUpdate() +
    cmsDangerDocs.map {cmsDangerDoc =>
      SQL"""INSERT INTO pgsse_dangers_doc (typesite, codesite, iddanger, nomdocument, description)
                VALUES (
                    ${cmsDangerDoc.siteType},
                    ${cmsDangerDoc.siteCode},
                    $idDanger,
                    ${cmsDangerDoc.docName},
                    ${cmsDangerDoc.description}
            )""".executeUpdate()
    }.sum
  }

  /**
   * Runs on the caller's connection and opens no transaction of its own.
   */
  override def deleteCmsDangerDocsWC(idDanger: Long)(implicit c: Connection): Int = {
    SQL"""delete from pgsse_dangers_doc where idDanger = $idDanger""".executeUpdate()
  }

}
