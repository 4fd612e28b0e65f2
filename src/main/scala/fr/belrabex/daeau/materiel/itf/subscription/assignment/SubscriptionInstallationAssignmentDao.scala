/*
 * Looks up SubscriptionSituation records tied to an installation site, bound by default to the
 * Anorm class.
 */
package fr.belrabex.daeau.materiel.itf.subscription.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.subscription.assignment.AnormSubscriptionInstallationAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation

@ImplementedBy(classOf[AnormSubscriptionInstallationAssignmentDao])
trait SubscriptionInstallationAssignmentDao {

  /**
   * A Seq result lets one site match any number of situations.
   */
  def getInstallationAssignements(siteId: Int): Seq[SubscriptionSituation]

}
