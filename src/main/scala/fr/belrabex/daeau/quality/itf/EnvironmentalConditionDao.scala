/*
 * Declares data access for environmental conditions, always scoped by a qualitometer id and an
 * operation id, with single conditions also keyed by a condition id. Guice injects the Anorm class
 * named in the annotation unless another binding is configured.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormEnvironmentalConditionDao
import fr.belrabex.daeau.quality.domain.input.EnvironmentalConditionInput
import fr.belrabex.daeau.quality.model.EnvironmentalCondition

@ImplementedBy(classOf[AnormEnvironmentalConditionDao])
trait EnvironmentalConditionDao {
  def getAll(idQualitometer: Double, idOperation: Double): Seq[EnvironmentalCondition]
  def get(idQualitometer: Double, idOperation: Double, idCondition: Double): Option[EnvironmentalCondition]
  def create(idQualitometer: Double, idOperation: Double, condition: EnvironmentalConditionInput): (Double, Int)
  def update(idQualitometer: Double, idOperation: Double, idCondition: Double, condition: EnvironmentalConditionInput): Int
  def delete(idQualitometer: Double, idOperation: Double, idCondition: Double): Int
}
