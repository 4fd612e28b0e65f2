/*
 * Declares storage for piezometry events. Events can be looked up by station, by station and
 * number, by several stations, or by campaign and user, and the trait also adds technical events
 * and writes a piezometer's event list. Each WC method takes the caller's implicit
 * java.sql.Connection and runs on it, so several writes can share that connection.
 */
package fr.belrabex.daeau.piezometry.itf

import java.sql.Connection
import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.anorms.AnormPiezometryEventDao
import fr.belrabex.daeau.piezometry.model.PiezometryEvent

@ImplementedBy(classOf[AnormPiezometryEventDao])
trait PiezometryEventDao {
  def get(stationId: Int, number: Int): Option[PiezometryEvent]
  def getEvents(stationId: Int): Seq[PiezometryEvent]
  def getEventsWithIds(stationIds: Seq[Int]): Seq[PiezometryEvent]
  def getCampaignEvent(campaignId: Double, user: String): Seq[PiezometryEvent]
  def addTechnicalEvent(stationId: Double, comment: String, showGraph: Option[Boolean] = None): Int
  def addTechnicalEventWC(stationId: Double, comment: String, showGraph: Option[Boolean] = None)
                         (implicit c: Connection): Int
  def setPiezometerEvents(events: Seq[PiezometryEvent], piezoId: Int):Int
  def setPiezometerEventsWC(events: Seq[PiezometryEvent], piezoId:Int)(implicit c: Connection):Int
}
