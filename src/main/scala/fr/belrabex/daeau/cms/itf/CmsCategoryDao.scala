/*
 * Contract for listing, fetching, creating, updating and deleting CMS categories; Guice binds it
 * to AnormCmsCategoryDao unless another binding is given.
 */
package fr.belrabex.daeau.cms.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsCategoryDao
import fr.belrabex.daeau.cms.domain.input.CmsCategoryInput
import fr.belrabex.daeau.cms.domain.CmsCategory

@ImplementedBy(classOf[AnormCmsCategoryDao])
trait CmsCategoryDao {
  /**
   * The Option is None when no category is found for this id.
   */
  def getCmsCategory(id: Int): Option[CmsCategory]

  def getAll(): Seq[CmsCategory]

  def create(cmsCategory: CmsCategoryInput): (Int, Int)

  def createWP(): Int

  def update(cmsCategory: CmsCategory): Int

  def delete(id: Int): Int}
