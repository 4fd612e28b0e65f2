/*
 * Read-only access to qualitometer-aquifer links, either for one station id or all of them. Guice
 * defaults to the Anorm link DAO named in the annotation.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualitometerAquiferLinkDao
import fr.belrabex.daeau.quality.model.QualitometerAquiferLink

@ImplementedBy(classOf[AnormQualitometerAquiferLinkDao])
trait QualitometerAquiferDao {
  def find(idStation: Double): Seq[QualitometerAquiferLink]
  def getAll(): Seq[QualitometerAquiferLink]
}
