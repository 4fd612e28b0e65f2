/*
 * Declares storage operations for territories: read one or all as TerritoiresOutput, count,
 * insert, update, delete by id, and an isReferencial check.
 */
package fr.belrabex.daeau.territory.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.anorms.AnormTerritoiresDao
import fr.belrabex.daeau.territory.model.{Territoires, TerritoiresOutput}

/**
 * Writes take Territoires while reads return TerritoiresOutput, and Guice defaults this trait to
 * AnormTerritoiresDao.
 */
@ImplementedBy(classOf[AnormTerritoiresDao])
trait TerritoiresDao {
  def get(id: Int): Option[TerritoiresOutput]
  def isReferencial(id: Int): Boolean
  def getAll(): Seq[TerritoiresOutput]
  def insert(territoires: Territoires): Option[Long]
  def getCount(): Int
  def update(territoires: Territoires): Option[Int]
  def delete(id: Int): Int
}
