/*
 * Declares access to TelecomSituation records, queried per telecom, per event and station, per
 * site, or across all telecoms. create and update each have a WithConnection variant taking an
 * implicit java.sql.Connection for callers already holding one. Guice falls back to
 * AnormTelecomSituationDao.
 */
package fr.belrabex.daeau.materiel.itf.telecom

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.telecom.AnormTelecomSituationDao
import fr.belrabex.daeau.materiel.domain.Input.TelecomSituationInput
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormTelecomSituationDao])
trait TelecomSituationDao {
  def getTelecomSituations(idTelecom: Int): Seq[TelecomSituation]
  def getTelecomSituation(idTelecomSituation: Int): Option[TelecomSituation]
  def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int):Seq[TelecomSituation]
  def getLastTelecomSituation(idSite: Int, typeSite: Int): Seq[TelecomSituation]
  /**
   * Overloads getLastTelecomSituation: the two-argument form yields a Seq for a site, while this
   * one yields an Option for a single telecom id.
   */
  def getLastTelecomSituation(idTelecom: Int): Option[TelecomSituation]
  def getAllLastSituation(): Seq[TelecomSituation]
  def getAllAuthorizeLastSituation(code: Double, login: String):Seq[TelecomSituation]
  def getAllMaintenanceTelecom(): Seq[TelecomSituation]
  def create(telecomSituationInput: TelecomSituationInput): (Int, Int)
  def createWithConnection(telecomSituationInput: TelecomSituationInput)(implicit c: Connection): (Int, Int)
  def update(telecomSituation: TelecomSituation): Int
  def updateWithConnection(telecomSituation: TelecomSituation)(implicit c: Connection): Int
  def delete(id: Int): Int
  /**
   * Both statusCode and situationDate are Options, so a caller may pass None for either one.
   */
  def getCountTelecomSituations(idTelecom: Int, statusCode: Option[Int], situationDate: Option[DateTime]):Int
}
