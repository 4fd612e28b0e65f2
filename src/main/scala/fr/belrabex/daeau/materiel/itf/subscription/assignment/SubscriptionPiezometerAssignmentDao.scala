/*
 * Looks up SubscriptionSituation records for a piezometer site through the Anorm implementation by
 * default.
 */
package fr.belrabex.daeau.materiel.itf.subscription.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.subscription.assignment.AnormSubscriptionPiezometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation

@ImplementedBy(classOf[AnormSubscriptionPiezometerAssignmentDao])
trait SubscriptionPiezometerAssignmentDao {

  /**
   * Results come as a Seq, so callers handle zero, one or many matches.
   */
  def getPiezometerAssignements(siteId: Int): Seq[SubscriptionSituation]

}
