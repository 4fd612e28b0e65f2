/*
 * Declares data access for SimSubscription records: lookups keyed by sim or subscription id,
 * creation, update, deletion, and closing a sim's latest subscription.
 */
package fr.belrabex.daeau.materiel.itf.simSubscription

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.simSubscription.AnormSimSubscriptionDao
import fr.belrabex.daeau.materiel.domain.model.sim.SimSubscription
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormSimSubscriptionDao])
trait SimSubscriptionDao {

  def get(idSimSubscription: Int, idsub: Int): Option[SimSubscription]
  def getAllLastSituation(): Seq[SimSubscription]
  def update(simsub: SimSubscription): Int
  def create(simsub: SimSubscription): Int
  /**
   * The default date is evaluated anew on each call, so omitting it stamps the time of that call.
   */
  def closeLastSubscription(idSim: Int, date: DateTime = DateTime.now()): Int
  /**
   * Same closing step, but it runs on the caller's implicit Connection so it can share that
   * connection with other statements.
   */
  def closeLastSubscriptionWC(idSim: Int, date: DateTime = DateTime.now())(implicit c: Connection): Int
  def delete(idSim: Int, idsub: Int): Int
  def getSimBySubscription(idsub: Int): Option[SimSubscription]
  def getAllSimBySubscription(id: Int): Seq[SimSubscription]
  def getAllSubscriptionBySim(id: Int): Seq[SimSubscription]
}
