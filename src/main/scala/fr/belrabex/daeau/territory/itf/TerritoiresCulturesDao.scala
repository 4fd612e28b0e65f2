/*
 * Defines the persistence contract for TerritoiresData: lookup by id or in full, single and batch
 * inserts, and removal by record or territory id.
 */
package fr.belrabex.daeau.territory.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.anorms.AnormTerritoiresCulturesDao
import fr.belrabex.daeau.territory.model.TerritoiresData

@ImplementedBy(classOf[AnormTerritoiresCulturesDao])
trait TerritoiresCulturesDao {
  /**
   * The Seq result lets one id match several records, or none.
   */
  def get(id: Int): Seq[TerritoiresData]
  def getAll(): Seq[TerritoiresData]
  def insert(territoiresData: TerritoiresData): Option[Long]
  def insertMultiple(territoiresDatas: Seq[TerritoiresData]): Option[Long]
  def delete(territoiresData: TerritoiresData): Int
  def deleteById(territoireId: Int): Int
}
