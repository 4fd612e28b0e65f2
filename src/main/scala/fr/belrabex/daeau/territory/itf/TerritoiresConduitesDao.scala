/*
 * Declares storage operations over TerritoiresData records: fetch by id or all, insert one or a
 * batch, and delete by record or by territory id.
 */
package fr.belrabex.daeau.territory.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.anorms.AnormTerritoiresConduitesDao
import fr.belrabex.daeau.territory.model.TerritoiresData

/**
 * Guice injects AnormTerritoiresConduitesDao wherever this trait is requested, unless a module
 * supplies an explicit binding.
 */
@ImplementedBy(classOf[AnormTerritoiresConduitesDao])
trait TerritoiresConduitesDao {
  def get(id: Int): Seq[TerritoiresData]
  def getAll(): Seq[TerritoiresData]
  def insert(territoiresData: TerritoiresData): Option[Long]
  def insertMultiple(territoiresDatas: Seq[TerritoiresData]): Option[Long]
  def delete(territoiresData: TerritoiresData): Int
  def deleteById(territoireId: Int): Int
}
