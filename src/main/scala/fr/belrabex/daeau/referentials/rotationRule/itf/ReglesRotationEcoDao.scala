/*
 * Declares the same ReglesRotation operations as ReglesRotationABDao, but as a distinct type, so
 * Guice can bind it apart from that trait.
 */
package fr.belrabex.daeau.referentials.rotationRule.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.rotationRule.anorms.AnormReglesRotationEcoDao
import fr.belrabex.daeau.referentials.rotationRule.model.ReglesRotation

/**
 * This is the default Guice implementation, which an explicit module binding overrides.
 */
@ImplementedBy(classOf[AnormReglesRotationEcoDao])
trait ReglesRotationEcoDao {
  def get(id: Int): Option[ReglesRotation]
  def getAll(): Seq[ReglesRotation]
  def insert(reglesRotation: ReglesRotation): Option[Int]
  def getCount(): Int
  def update(reglesRotation: ReglesRotation): Int
}
