/*
 * Declares the data-access contract for culture families: lookup of one family or all of them,
 * counting, insert, update and bulk delete.
 */
package fr.belrabex.daeau.referentials.cultures.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.cultures.anorms.AnormCulturesFamilyDao
import fr.belrabex.daeau.referentials.cultures.model.CultureFamily

@ImplementedBy(classOf[AnormCulturesFamilyDao])
trait CulturesFamilyDao {
  def get(id: Int): Option[CultureFamily]
  /**
   * Does the same lookup as get, but on the Connection the caller passes in implicitly.
   */
  def getWC(id: Int)(implicit c: Connection): Option[CultureFamily]
  def getAll(): Seq[CultureFamily]
  def insert(cultureFamily: CultureFamily): Option[Long]
  def getCount(): Int
  def update(cultureFamily: CultureFamily): Int
  def deleteMultiple(ids: Seq[Int]): Int
}
