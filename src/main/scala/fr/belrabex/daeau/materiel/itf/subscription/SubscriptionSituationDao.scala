/*
 * Declares data access for SubscriptionSituation records: lookups by situation id or subscription
 * id, the latest situation of one subscription or of all, event-based lookups, and create, update
 * and delete.
 */
package fr.belrabex.daeau.materiel.itf.subscription

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.subscription.AnormSubscriptionSituationDao
import fr.belrabex.daeau.materiel.domain.Input.SubscriptionSituationInput
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation

@ImplementedBy(classOf[AnormSubscriptionSituationDao])
trait SubscriptionSituationDao {
  def get(idSubscriptionSituation: Int): Option[SubscriptionSituation]
  def getSubscriptionSituation(idSubscription: Int): Seq[SubscriptionSituation]
  def getLastSubscriptionSituation(idSubscription: Int): Option[SubscriptionSituation]
  def update(sub: SubscriptionSituation):Int
  def create(sit: SubscriptionSituationInput):(Int, Int)
  def delete(subscriptionSituationId: Int): Int
  /**
   * Takes both the id and the situation itself, whereas plain delete takes only the id.
   */
  def deleteWithLinkedSimSituation(subscriptionSituationId: Int, subscriptionSituation: SubscriptionSituation): Int
  def getAllLastSituation():Seq[SubscriptionSituation]
  /**
   * Filters by event, station type and station id together.
   */
  def getSituationsByEvent(eventId:Int, stationType:Int, stationId:Int):Seq[SubscriptionSituation]

}
