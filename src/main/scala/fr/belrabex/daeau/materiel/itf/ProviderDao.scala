/*
 * Reads providers, either all of them or one by Int id as an Option, through Guice's default
 * binding to AnormProviderDao.
 */
package fr.belrabex.daeau.materiel.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.AnormProviderDao
import fr.belrabex.daeau.materiel.domain.model.Provider

@ImplementedBy(classOf[AnormProviderDao])
trait ProviderDao {
  def getAll: Seq[Provider]

  def get(id: Int): Option[Provider]
}
