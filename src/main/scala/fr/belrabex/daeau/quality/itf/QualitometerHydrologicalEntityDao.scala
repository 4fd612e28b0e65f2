/*
 * Read-only access to qualitometer hydrological-entity links, for one station id or all stations.
 * Guice defaults to the Anorm link DAO.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualitometerHydrologicalEntityLinkDao
import fr.belrabex.daeau.quality.model.QualitometerHydrologicalEntityLink

@ImplementedBy(classOf[AnormQualitometerHydrologicalEntityLinkDao])
trait QualitometerHydrologicalEntityDao {
  def find(idStation: Double): Seq[QualitometerHydrologicalEntityLink]
  def getAll(): Seq[QualitometerHydrologicalEntityLink]
}
