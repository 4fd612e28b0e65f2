/*
 * Finds localisations for a numeric qualitometer code and inserts a Location. Guice defaults to
 * the Anorm implementation.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualitometerLocationDao
import fr.belrabex.daeau.quality.model.{Location, QualitometerLocalisation}

@ImplementedBy(classOf[AnormQualitometerLocationDao])
trait QualitometerLocationDao {
  def find(code: Double): Seq[QualitometerLocalisation]
  def insert(location: Location): Unit
}
