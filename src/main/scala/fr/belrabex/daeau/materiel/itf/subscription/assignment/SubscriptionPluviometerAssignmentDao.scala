/*
 * Looks up SubscriptionSituation records for a pluviometer site; Guice injects the Anorm class
 * without another binding.
 */
package fr.belrabex.daeau.materiel.itf.subscription.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.subscription.assignment.AnormSubscriptionPluviometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation

@ImplementedBy(classOf[AnormSubscriptionPluviometerAssignmentDao])
trait SubscriptionPluviometerAssignmentDao {

  /**
   * The Seq return covers sites with no situations as well as many.
   */
  def getPluviometerAssignements(siteId: Int): Seq[SubscriptionSituation]

}
