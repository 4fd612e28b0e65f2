/*
 * Defines the persistence contract for TerritoiresData: lookup by id or in full, single and batch
 * inserts, and removal by record or territory id.
 */
package fr.belrabex.daeau.territory.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.anorms.AnormTerritoiresZonesDao
import fr.belrabex.daeau.territory.model.TerritoiresData

/**
 * Guice binds this trait to AnormTerritoiresZonesDao unless a module overrides that binding.
 */
@ImplementedBy(classOf[AnormTerritoiresZonesDao])
trait TerritoiresZonesDao {
  def get(id: Int): Seq[TerritoiresData]
  def getAll(): Seq[TerritoiresData]
  def insert(territoiresData: TerritoiresData): Option[Long]
  def insertMultiple(territoiresDatas: Seq[TerritoiresData]): Option[Long]
  def delete(territoiresData: TerritoiresData): Int
  def deleteById(territoireId: Int): Int
}
