/*
 * Contract for CMS entries: reads return CmsOutput and writes take CmsInput, and creating or
 * updating can carry a list of CmsDocument values.
 */
package fr.belrabex.daeau.cms.itf

import fr.belrabex.daeau.cms.domain.input.CmsInput
import fr.belrabex.daeau.cms.domain.output.CmsOutput
import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsDao
import fr.belrabex.daeau.cms.domain.CmsDocument

@ImplementedBy(classOf[AnormCmsDao])
trait CmsDao {
  def getAll(): Seq[CmsOutput]

  def get(id: Int): Option[CmsOutput]

  def getByCategoryId(idCategory: Int): Seq[CmsOutput]

  /**
   * Unlike the other methods here, create needs the caller's implicit Connection, so it runs
   * within whatever unit of work owns that connection.
   */
  def create(cmsInput: CmsInput)(implicit c: Connection): (Int, Int)

  def createWithDocument(cmsInput: CmsInput, cmsDocument: Seq[CmsDocument]): (Int, Int)

  def update(cms: CmsInput, cmsDocument: Seq[CmsDocument], id: Int): Int

  def delete(id: Int): Int
}
