/*
 * Reads qualitometer operations, hydrobiology operations, and pairs of a Double with a Joda
 * DateTime for given ids. Guice binds the Anorm implementation by default.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualitometerOperationDao
import fr.belrabex.daeau.quality.model.{HydrobioOperation, Operation}
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormQualitometerOperationDao])
trait QualitometerOperationDao {
  def find(idQualito: Double): Seq[Operation]
  def getSituation(ids: Seq[Double]): Seq[(Double, DateTime)]
  def getHydrobioOperations(id: Double): Seq[HydrobioOperation]
}
