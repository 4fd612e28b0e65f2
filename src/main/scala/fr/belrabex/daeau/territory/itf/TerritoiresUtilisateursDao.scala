/*
 * Declares storage operations over TerritoiresUsers records: fetch by id or all, insert one or a
 * batch, and delete by record or by territory id.
 */
package fr.belrabex.daeau.territory.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.anorms.AnormTerritoiresUtilisateursDao
import fr.belrabex.daeau.territory.model.TerritoiresUsers

@ImplementedBy(classOf[AnormTerritoiresUtilisateursDao])
trait TerritoiresUtilisateursDao {
  /**
   * The Seq result means an id may match many TerritoiresUsers records, or none.
   */
  def get(id: Int): Seq[TerritoiresUsers]
  def getAll(): Seq[TerritoiresUsers]
  def insert(territoiresUsers: TerritoiresUsers): Option[Long]
  def insertMultiple(territoiresUsers: Seq[TerritoiresUsers]): Option[Long]
  def delete(territoiresUsers: TerritoiresUsers): Int
  def deleteById(territoireId: Int): Int
}
