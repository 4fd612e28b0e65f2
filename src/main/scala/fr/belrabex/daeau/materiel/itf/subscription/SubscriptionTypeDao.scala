/*
 * Lists every SubscriptionType; Guice falls back to the Anorm implementation when no explicit
 * binding is given.
 */
package fr.belrabex.daeau.materiel.itf.subscription

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.subscription.AnormSubscriptionTypeDao
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionType

@ImplementedBy(classOf[AnormSubscriptionTypeDao])
trait SubscriptionTypeDao {

  def getAll(): Seq[SubscriptionType]

}
