/*
 * Declares data access for Indicateurs records: lookups by id, by matrix or as referentials,
 * counting, insert, update, bulk delete, usage checks and purge.
 */
package fr.belrabex.daeau.referentials.indicator.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.indicator.anorms.AnormIndicateursDao
import fr.belrabex.daeau.referentials.indicator.model.Indicateurs

/**
 * Guice injects AnormIndicateursDao wherever this trait is requested and no explicit binding
 * exists.
 */
@ImplementedBy(classOf[AnormIndicateursDao])
trait IndicateursDao {
  def get(id: Int): Option[Indicateurs]
  def getAll(): Seq[Indicateurs]
  def getTerritoryId(id: Int): Int
  def getByMatriceId(id: Int): Seq[Int]
  def getMultiple(ids: Seq[Int]): Seq[Indicateurs]
  def getReferencials(): Seq[Indicateurs]
  def insert(indicateurs: Indicateurs): Option[Long]
  def getCount(): Int
  def update(indicateurs: Indicateurs): Int
  def deleteMultiple(ids: Seq[Int]): Option[Int]
  def areUsed(ids: Seq[Int]): Seq[Int]
  def purge(): Seq[Int]
}
