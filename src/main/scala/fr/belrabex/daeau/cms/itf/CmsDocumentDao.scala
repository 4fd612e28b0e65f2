/*
 * Contract for documents belonging to CMS entries, found by their own id or by the owning cmsId;
 * every method takes a caller-supplied implicit Connection, so several calls can share one
 * connection.
 */
package fr.belrabex.daeau.cms.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsDocumentDao
import fr.belrabex.daeau.cms.domain.{CmsDocument, CmsDocumentOutput}

@ImplementedBy(classOf[AnormCmsDocumentDao])
trait CmsDocumentDao {
  def getAll()(implicit c: Connection): Seq[CmsDocumentOutput]

  def get(id: Int)(implicit c: Connection): Option[CmsDocumentOutput]

  def getByCmsId(cmsId: Int)(implicit c: Connection): Seq[CmsDocumentOutput]

  def create(cmsDocumentInput: CmsDocument, cmsId: Int)(implicit c: Connection): Int

  def delete(id: Int)(implicit c: Connection): Int

  /**
   * Deletes by the owning entry's id rather than by the document id.
   */
  def deleteByCmsId(cmsId: Int)(implicit c: Connection): Int
}
