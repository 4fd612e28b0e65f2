/*
 * Looks up SubscriptionSituation records tied to a hydrometry site, with a signature shaped like
 * the sim hydrometry lookup.
 */
package fr.belrabex.daeau.materiel.itf.subscription.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.subscription.assignment.AnormSubscriptionHydrometryAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation

@ImplementedBy(classOf[AnormSubscriptionHydrometryAssignmentDao])
trait SubscriptionHydrometryAssignmentDao {

  /**
   * Returns a Seq, so a site may match several situations or none.
   */
  def getHydrometryAssignements(siteId: Int): Seq[SubscriptionSituation]

}
