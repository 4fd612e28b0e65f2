/*
 * Declares a lookup of a contributor's EDILABO data by id, bound by Guice to the Anorm
 * implementation.
 */
package fr.belrabex.daeau.contributor.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.contributor.anorms.AnormContributorDao
import fr.belrabex.daeau.contributor.domain.ContributorEDILABO

@ImplementedBy(classOf[AnormContributorDao])
trait ContributorDao {
  def getEDILABO(id: Int): Option[ContributorEDILABO]
}
