/*
 * Reads and writes cms rows, joined with their category icon, and combines each one with its
 * documents from CmsDocumentDao and the login of its latest entry from CmsSchedulerDao to build
 * CmsOutput. Every read and write method opens its own transaction on the injected Database,
 * except create. create uses the connection its caller supplies, so createWithDocument runs it in
 * the same transaction block as the document inserts. Writes add a versioned row to cms_journal
 * and then insert or update the cms row.
 */
package fr.belrabex.daeau.cms.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import org.joda.time.DateTime
import fr.belrabex.daeau.cms.domain.input.CmsInput
import fr.belrabex.daeau.cms.domain.output.CmsOutput
import fr.belrabex.daeau.cms.domain.{Cms, CmsDocument, CmsDocumentOutput}
import fr.belrabex.daeau.cms.itf.{CmsDao, CmsDocumentDao, CmsSchedulerDao}
import play.api.db.Database
import play.api.libs.json.{JsPath, Reads}
import play.api.libs.ws.WSClient

import scala.collection.mutable.ListBuffer
import scala.language.postfixOps

class AnormCmsDao @Inject() (database: Database)(implicit ws: WSClient, cmsDocumentDao: CmsDocumentDao,
                             cmsSchedulerDao: CmsSchedulerDao) extends CmsDao {

  /**
   * Parses the string under the JSON key "token". A missing key or a non-string value gives a
   * JsError rather than a value.
   */
  val tokenWPRead: Reads[String] = (JsPath \ "token").read[String]

  /**
    * Get all cms
    */
  override def getAll(): Seq[CmsOutput] = {
  	database.withTransaction { implicit c =>

  		// The WHERE join is an inner join, so a cms whose categoryid matches no category is left
  		// out. The * parser returns an empty list when no rows match.
  		val cmsList = SQL"SELECT cms.*, cms_categories.icone FROM cms_categories, cms WHERE cms.categoryid = cms_categories.id".as(Cms.parser *)
  		// All documents are loaded once and then matched to each cms in memory, instead of running
  		// one query per cms.
  		val cmsDocuments = cmsDocumentDao.getAll()

  		cmsList.map(cms => {
        val documents = cmsDocuments.filter(_.cmsId == cms.id)

  		  // The login comes from the scheduler's last entry for this cms. With no entry, the
  		  // output carries no login.
  		  cmsSchedulerDao.getLast(cms.id) match {
          case Some(s) => CmsOutput.toCmsOutput(cms, s.login, documents)
          case None => CmsOutput.toCmsOutput(cms, None, documents)
        }
      })
  	}
  }

  /**
    * Get a cms with his id
    */
  override def get(id: Int): Option[CmsOutput] = {
    database.withTransaction { implicit c =>
      // singleOpt gives None when no row matches and fails if more than one row comes back.
      SQL"SELECT cms.*, cms_categories.icone FROM cms_categories, cms WHERE cms.categoryid = cms_categories.id AND cms.id = $id".as(Cms.parser singleOpt) match {
        case Some(cms) =>
          Some(cmsSchedulerDao.getLast(cms.id) match {
            case Some(s) => CmsOutput.toCmsOutput(cms, s.login, cmsDocumentDao.getByCmsId(id))
            case None => CmsOutput.toCmsOutput(cms, None, cmsDocumentDao.getByCmsId(id))
          })
        case None => None
      }
    }
  }

  /**
    * Create a new cms
    *
    * @param cms input of new cms
    * @return nb of row affected and id created
    */
  override def create(cms: CmsInput)(implicit c: Connection): (Int, Int) = {
    // Computes the next id as the current maximum plus one, or 1 on an empty table. For example,
    // existing ids 3 and 7 give 8.
    val id = SQL"SELECT coalesce(max(id)+1, 1) FROM cms".as(scalar[Int] singleOpt) get
    val today = DateTime.now.toDate

    // Every new cms starts its journal at version 1.
    val executeUpdate = SQL"""INSERT INTO cms_journal(id, noversion, statut, loginmaj, datemaj)
              values ($id, 1, ${cms.status}, ${cms.login}, $today)
        """.executeUpdate()

    // Adds the counts of the two inserts, so a full success returns 2 together with the new id.
    val linesChanged = executeUpdate +
      SQL"""INSERT INTO cms(id, titre, soustitre, categoryid, commentaire, auteur, pieddepage,
              contenupieddepage, lien, autorisations, statut, datemaj, ordre, levelContent, datedebut, datefin, loginmaj, x, y)
              values ($id, ${cms.title}, ${cms.subtitle}, ${cms.idCategory}, ${cms.comment}, ${cms.author}
              , ${cms.footer}, ${cms.footerContent}, ${cms.link}, ${cms.authorization}, ${cms.status}
              , $today, ${cms.order}, ${cms.levelContent}, ${cms.dateDebut.map(_.toDate)}, ${cms.dateFin.map(_.toDate)}
              , ${cms.loginMaj}, ${cms.x}, ${cms.y})
        """.executeUpdate()
    (linesChanged, id)
  }

  /**
    * Create cms and document link to this cms
    * @param cms input
    * @param cmsDocument input
    */
  override def createWithDocument(cms: CmsInput, cmsDocument: Seq[CmsDocument]): (Int, Int) = {
    database.withTransaction { implicit c =>
      val res = create(cms)

      // Each document is linked to the id that create just allocated.
      cmsDocument.map(cmsDocumentDao.create(_, res._2))

      res
    }
  }

  /**
    * Update a cms and replace its documents
    *
    * @param cms input
    * @param id of updated cms
    * @return nb of row updated
    */
  override def update(cms: CmsInput, cmsDocument: Seq[CmsDocument], id: Int): Int = {
    database.withTransaction { implicit c =>
    	val today = DateTime.now.toDate

      // Holds an exclusive lock on cms_documents until the transaction ends, so that deleting and
      // recreating this cms's documents is not interleaved with other writers.
      SQL"LOCK TABLE cms_documents IN EXCLUSIVE MODE".execute()
      cmsDocumentDao.deleteByCmsId(id)
      cmsDocument.map(cmsDocumentDao.create(_, id))

      // The next journal version is the highest existing version plus one. For example, versions 1
      // to 3 lead to 4.
      val noversion = (SQL"select max(noversion) from cms_journal where id = $id".as(scalar[Int] singleOpt) getOrElse 0) + 1

      val resultInsertScheduler =
        SQL"""
            INSERT INTO cms_journal(id, noversion, statut, loginmaj, datemaj)
                values ($id, $noversion, ${cms.status}, ${cms.login}, $today)
        """.executeUpdate()

      // The cms row is rewritten only when the journal insert reported at least one row. Unlike
      // create, this also sets the acknowledgement date and login.
      if(resultInsertScheduler > 0) {
        SQL"""UPDATE cms set
                titre = ${cms.title},
                soustitre = ${cms.subtitle},
                categoryid = ${cms.idCategory},
                commentaire = ${cms.comment},
                auteur = ${cms.author},
                pieddepage = ${cms.footer},
                contenupieddepage = ${cms.footerContent},
                lien = ${cms.link},
                autorisations = ${cms.authorization},
                statut = ${cms.status},
                datemaj = $today,
                ordre = ${cms.order},
                levelContent = ${cms.levelContent},
                datedebut = ${cms.dateDebut.map(_.toDate)},
                datefin = ${cms.dateFin.map(_.toDate)},
                loginmaj = ${cms.loginMaj},
                x = ${cms.x},
                y = ${cms.y},
                dateacquittement = ${cms.acquittementDate.map(_.toDate)},
                loginacquittement = ${cms.acquittementLogin}
            where id=$id"""
          .executeUpdate()
      }else
        // Returns 0 without touching the cms row, even though the documents have already been
        // replaced.
        0
    }
  }

  /**
    * Delete a cms by id
    * @return nb of row deleted
    */
  override def delete(id: Int) = {
    database.withTransaction { implicit c =>
      // Documents and scheduler entries are removed before the cms row. The result counts only the
      // deleted cms rows.
      cmsDocumentDao.deleteByCmsId(id)
      cmsSchedulerDao.delete(id)

  	SQL"DELETE from cms where id = $id".executeUpdate()
    }
  }

  /**
    * All cms by category id
    */
  override def getByCategoryId(idCategory: Int): Seq[CmsOutput] = {
    database.withTransaction { implicit c =>
      val result = SQL"SELECT cms.*, cms_categories.icone FROM cms_categories, cms WHERE cms.categoryid = cms_categories.id AND cms.categoryid=$idCategory".as(Cms.parser *)
      // Documents are fetched with one call per cms in the category.
      val cmsDocuments = result.flatMap(cms => cmsDocumentDao.getByCmsId(cms.id))

      result map { cms =>
        cmsSchedulerDao.getLast(cms.id) match {
          case Some(s) =>
            val documents = ListBuffer[CmsDocumentOutput]()
            // Collects the documents whose cmsId matches this cms, the same selection the None
            // branch makes with filter.
            cmsDocuments.map(doc => if (doc.cmsId == cms.id) documents += doc)
            CmsOutput.toCmsOutput(cms, s.login, documents)
          // A cms with no scheduler entry is returned with its documents and no login.
          case None => CmsOutput.toCmsOutput(cms, None, cmsDocuments.filter(_.cmsId == cms.id))
        }
      }
    }
  }
}
