/*
 * Looks up SubscriptionSituation records for a qualitometer site, defaulting to the Anorm
 * implementation.
 */
package fr.belrabex.daeau.materiel.itf.subscription.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.subscription.assignment.AnormSubscriptionQualitometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation

@ImplementedBy(classOf[AnormSubscriptionQualitometerAssignmentDao])
trait SubscriptionQualitometerAssignmentDao {

  /**
   * Returning a Seq means one site id can match several situations.
   */
  def getQualitometerAssignements(siteId: Int): Seq[SubscriptionSituation]

}
