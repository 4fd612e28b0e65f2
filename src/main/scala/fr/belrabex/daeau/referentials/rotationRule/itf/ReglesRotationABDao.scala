/*
 * Declares lookup, listing, counting, insert and update operations over ReglesRotation records,
 * for injection through Guice.
 */
package fr.belrabex.daeau.referentials.rotationRule.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.rotationRule.anorms.AnormReglesRotationABDao
import fr.belrabex.daeau.referentials.rotationRule.model.ReglesRotation

/**
 * Guice uses this Anorm class by default, unless a module binds the trait explicitly.
 */
@ImplementedBy(classOf[AnormReglesRotationABDao])
trait ReglesRotationABDao {
  def get(id: Int): Option[ReglesRotation]
  def getAll(): Seq[ReglesRotation]
  def insert(reglesRotation: ReglesRotation): Option[Int]
  def getCount(): Int
  def update(reglesRotation: ReglesRotation): Int
}
