/*
 * Records a technical event with a comment for a station id and returns an Int. Bound by default
 * to the Anorm implementation.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualityEventDao

@ImplementedBy(classOf[AnormQualityEventDao])
trait QualityEventDao {
  def addTechnicalEvent(stationId: Double, comment: String): Int
}
