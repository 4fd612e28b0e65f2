/*
 * Contract for scheduler records: list them all, list them by id, fetch one optional record by id
 * with getLast, or delete; only delete needs an implicit Connection.
 */
package fr.belrabex.daeau.cms.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsSchedulerDao
import fr.belrabex.daeau.cms.domain.CmsScheduler

@ImplementedBy(classOf[AnormCmsSchedulerDao])
trait CmsSchedulerDao {
  def getAll(): Seq[CmsScheduler]

  def get(id: Int): Seq[CmsScheduler]

  def getLast(id: Int): Option[CmsScheduler]

  def delete(id: Int)(implicit c: Connection): Int
}
