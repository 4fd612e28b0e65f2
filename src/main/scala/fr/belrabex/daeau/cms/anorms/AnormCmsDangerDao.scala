/*
 * Reads and rewrites rows of the pgsse_dangers table with Anorm, attaching each danger's document
 * links through the injected CmsDangerDocDao. Each public operation opens its own connection or
 * transaction from the Play Database and delegates to a WC variant that runs on the caller's
 * implicit connection, so several calls can share one transaction. An update replaces a visit's
 * whole set of dangers by deleting them all and reinserting each one with its links.
 */
package fr.belrabex.daeau.cms.anorms

import java.sql.Connection

import anorm.SqlParser.long
import anorm._
import fr.belrabex.daeau.cms.domain.survey.danger.{CmsDanger, CmsDangerWithLinks}
import fr.belrabex.daeau.cms.itf.{CmsDangerDao, CmsDangerDocDao}
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormCmsDangerDao @Inject() (implicit database: Database, cmsDangerDocDao: CmsDangerDocDao)
    extends CmsDangerDao {

  override def getCmsDangers(idVisit: Long): Seq[CmsDangerWithLinks] = database.withConnection { implicit c =>
    getCmsDangersWC(idVisit)
  }

  override def getCmsDangersWC(idVisit: Long)(implicit c: Connection): Seq[CmsDangerWithLinks] = {
    val dangers: Seq[CmsDanger] = SQL"SELECT * FROM pgsse_dangers WHERE codevisite=$idVisit".as(CmsDanger.parser.*)
    // Links are loaded with one doc-DAO call per danger, keyed by the visit and that danger's id.
    dangers.map (danger => {
        new CmsDangerWithLinks(danger, Some(cmsDangerDocDao.getCmsDangerDocsWC(idVisit, danger.idDanger.get)))
      }
    )
  }

  /**
   * Returns dangers active at situationDate, meaning defined strictly before it and unresolved or
   * resolved strictly after it. Document links are not loaded here.
   */
  def getCmsDangersWC(siteCode: Long, siteType: Long, situationDate: DateTime)(implicit c: Connection): Seq[CmsDanger] = {
    SQL"SELECT * FROM pgsse_dangers WHERE codesite=$siteCode and typesite=$siteType and datedefinition < ${situationDate.toDate} and (dateresolution is null or dateresolution > ${situationDate.toDate})".as(CmsDanger.parser.*)
  }

  /**
   * A transaction makes the delete and all reinserts commit or roll back together.
   */
  override def updateCmsDangers(idVisit: Long, visitDate : Option[DateTime], cmsDangers: Seq[CmsDangerWithLinks]): Int = database.withTransaction { implicit c =>
    updateCmsDangersWC(idVisit, visitDate, cmsDangers)
  }

  override def updateCmsDangersWC(idVisit: Long, visitDate : Option[DateTime], cmsDangers: Seq[CmsDangerWithLinks])(implicit c: Connection): Int = {
    // The result adds the deleted rows, the inserted rows and the counts returned by the doc DAO.
    SQL"DELETE FROM pgsse_dangers WHERE codevisite = $idVisit".executeUpdate() +
    cmsDangers.map { cmsDanger: CmsDangerWithLinks =>
      // a missing or negative id means a new danger: take the next free id
      val idDanger = if (cmsDanger.idDanger.getOrElse(-1L) < 0) math.max(SQL"select coalesce(max(iddanger),0) from pgsse_dangers".as(long("coalesce").single), cmsDangers.flatMap(_.idDanger).foldLeft(0L)((a, b) => math.max(a, b))) + 1 else cmsDanger.idDanger.get
      // If neither date is set, datedefinition is inserted as null.
      val dangerDate = if(cmsDanger.definitionDate.isDefined) cmsDanger.definitionDate else visitDate
      SQL"""INSERT INTO pgsse_dangers (iddanger, idenquete, typesite, codesite, typelexique, situationdangereuse,
                                                commentaire, codevisite, codecampagne, idquestionlie, idparagraphlie, datedefinition)
                    VALUES (
                        $idDanger,
                        ${cmsDanger.idSurvey},
                        ${cmsDanger.siteType},
                        ${cmsDanger.siteCode},
                        ${cmsDanger.lexiconType},
                        ${cmsDanger.dangerousSituation},
                        ${cmsDanger.comment},
                        ${cmsDanger.idVisit},
                        ${cmsDanger.idCampaign},
                        ${cmsDanger.idLinkedQuestion},
                        ${cmsDanger.idLinkedParagraph},
                        ${dangerDate.map(_.toDate)}
                    )""".executeUpdate() +
        cmsDanger.link_documents.map( links =>
          cmsDangerDocDao.updateCmsDangerDocsWC(idVisit, idDanger, links)
        ).getOrElse(0)
    }.sum
  }
}
