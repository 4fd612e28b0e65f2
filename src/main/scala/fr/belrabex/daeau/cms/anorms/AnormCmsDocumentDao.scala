/*
 * Reads and writes CMS document rows in cms_documents through Anorm; the id column groups
 * documents by CMS entry and nodocument numbers each document. Every method runs on a Connection
 * the caller supplies, so the caller owns the transaction.
 */
package fr.belrabex.daeau.cms.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.cms.domain.{CmsDocument, CmsDocumentOutput}
import fr.belrabex.daeau.cms.itf.CmsDocumentDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormCmsDocumentDao @Inject()(
  database: Database) extends CmsDocumentDao {

  override def getAll()(implicit c: Connection): Seq[CmsDocumentOutput] =
    SQL"""select * from cms_documents""".
      as(CmsDocumentOutput.parser.*)

  /**
   * singleOpt yields None when nothing matches and throws if several rows share the number.
   */
  override def get(id: Int)(implicit c: Connection): Option[CmsDocumentOutput] =
    SQL"""select * from cms_documents where nodocument=$id""".
      as(CmsDocumentOutput.parser.singleOpt)

  override def getByCmsId(cmsId: Int)(implicit c: Connection): Seq[CmsDocumentOutput] =
    SQL"""select * from cms_documents where id=$cmsId""".
      as(CmsDocumentOutput.parser.*)

  /**
   * Returns the inserted row count, not the new document number.
   */
  override def create(cmsDocument: CmsDocument, cmsId: Int)(implicit c: Connection): Int = {
    // next document number: highest existing one plus one, or 1 for an empty table
    SQL"LOCK TABLE cms_documents IN EXCLUSIVE MODE".execute()
    // The exclusive lock, held until the caller's transaction ends, keeps concurrent creates from
    // reading the same maximum; with a maximum of 7 this yields 8.
    val docId =
      SQL"""SELECT coalesce(max(nodocument)+1, 1) FROM cms_documents""".as(scalar[Int].singleOpt).get

    val login = cmsDocument.login
    val datemaj = DateTime.now().toDate

    SQL"""INSERT INTO cms_documents(id, nodocument, nom, chemindocument, loginmaj, datemaj)
              values ($cmsId, $docId, ${cmsDocument.name}, ${cmsDocument.path}, $login, $datemaj)
        """.executeUpdate()
  }

  override def delete(id: Int)(implicit c: Connection): Int =
    SQL"DELETE from cms_documents where nodocument = $id".
      executeUpdate()

  /**
   * Returns how many documents of that CMS entry were removed, 0 if none.
   */
  override def deleteByCmsId(cmsId: Int)(implicit c: Connection): Int =
    SQL"DELETE from cms_documents where id = $cmsId".
    executeUpdate()

}
