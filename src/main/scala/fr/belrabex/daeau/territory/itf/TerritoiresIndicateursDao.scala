/*
 * Specifies how TerritoiresData records are read by id or in full, inserted singly or in batch,
 * and deleted by record or territory id.
 */
package fr.belrabex.daeau.territory.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.anorms.AnormTerritoiresIndicateursDao
import fr.belrabex.daeau.territory.model.TerritoiresData

/**
 * Without an explicit module binding, Guice supplies AnormTerritoiresIndicateursDao for this
 * trait.
 */
@ImplementedBy(classOf[AnormTerritoiresIndicateursDao])
trait TerritoiresIndicateursDao {
  def get(id: Int): Seq[TerritoiresData]
  def getAll(): Seq[TerritoiresData]
  def insert(territoiresData: TerritoiresData): Option[Long]
  def insertMultiple(territoiresDatas: Seq[TerritoiresData]): Option[Long]
  def delete(territoiresData: TerritoiresData): Int
  def deleteById(territoireId: Int): Int
}
