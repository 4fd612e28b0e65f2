/*
 * Declares data access for Subscription records: listing, optionally filtered by contributor code
 * and login, lookup by id or by event and date, create, update, delete, and line-number lookups.
 */
package fr.belrabex.daeau.materiel.itf.subscription

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.subscription.AnormSubscriptionDao
import fr.belrabex.daeau.materiel.domain.Input.SubscriptionInput
import fr.belrabex.daeau.materiel.domain.model.subscription.Subscription
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormSubscriptionDao])
trait SubscriptionDao {

  def getAll(): Seq[Subscription]
  def getAll(contributorCode : Double, login : String) : Seq[Subscription]
  def get(idSubscription: Int): Option[Subscription]
  def getAllSubscriptionByEvent(id: Int, date: DateTime): Seq[Subscription]
  def update(abo: Subscription): Int
  def create(abo: SubscriptionInput): (Int, Int)
  def delete(subscriptionId: Int): Int
  /**
   * The two line-number lookups differ only by active versus inactive, and each returns just an
   * optional Int.
   */
  def getByNoLigneActive(ligne : String): Option[Int]
  def getByNoLigneInActive(ligne : String): Option[Int]

}
