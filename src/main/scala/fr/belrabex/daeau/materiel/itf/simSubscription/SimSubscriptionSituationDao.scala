/*
 * Declares writes of sim situations and subscription situations. Every method takes the caller's
 * implicit Connection, so several writes can be grouped on one connection the caller controls.
 * Creation methods come in two variants, and updates take the full domain object.
 */
package fr.belrabex.daeau.materiel.itf.simSubscription

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.simSubscription.AnormSimSubscriptionSituationDao
import fr.belrabex.daeau.materiel.domain.Input.{SimSituationInput, SubscriptionSituationInput}
import fr.belrabex.daeau.materiel.domain.model.sim.SimSituation
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation

@ImplementedBy(classOf[AnormSimSubscriptionSituationDao])
trait SimSubscriptionSituationDao {

  /**
   * Unlike createSimSituationWithConnection, this variant also takes a checkAssociated flag; both
   * return a pair of Ints.
   */
  def createSimSituationWC(simSituationInput: SimSituationInput, checkAssociated : Boolean)(implicit c: Connection):(Int, Int)
  def createSimSituationWithConnection(simSituationInput: SimSituationInput)(implicit c: Connection):(Int, Int)
  def updateSimSituationWC(simSituation: SimSituation)(implicit c: Connection) : Int
  /**
   * Mirrors the two sim creation variants above for subscription situations, with and without the
   * checkAssociated flag.
   */
  def createSubscriptionSituationWC(sit: SubscriptionSituationInput, checkAssociated : Boolean)(implicit c: Connection):(Int, Int)
  def createSubscriptionSituationWithConnection(sit: SubscriptionSituationInput)(implicit c: Connection):(Int, Int)
  def updateSubscriptionSituationWC(abo: SubscriptionSituation)(implicit c: Connection) : Int
}
