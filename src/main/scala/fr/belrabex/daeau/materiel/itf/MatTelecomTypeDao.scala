/*
 * Offers a single name-existence check for telecom types, bound by Guice to
 * AnormMatTelecomTypeDao.
 */
package fr.belrabex.daeau.materiel.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.AnormMatTelecomTypeDao

@ImplementedBy(classOf[AnormMatTelecomTypeDao])
trait MatTelecomTypeDao {
  def existByName(name: String): Boolean
}
