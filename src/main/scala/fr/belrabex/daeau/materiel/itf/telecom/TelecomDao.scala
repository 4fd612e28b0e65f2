/*
 * Declares the data-access contract for telecom records, where reads return TelecomOutput or
 * Telecom values and writes take a TelecomInput or Telecom. Guice injects AnormTelecomDao wherever
 * this trait is requested without an explicit binding.
 */
package fr.belrabex.daeau.materiel.itf.telecom

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.telecom.AnormTelecomDao
import fr.belrabex.daeau.materiel.domain.Input.TelecomInput
import fr.belrabex.daeau.materiel.domain.model.telecom.Telecom
import fr.belrabex.daeau.materiel.domain.output.TelecomOutput
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormTelecomDao])
trait TelecomDao {
  def getAll(withEquipment: Boolean): Seq[TelecomOutput]
  def getAll(contributorCode: Double, login: String, withEquipment: Boolean): Seq[TelecomOutput]
  def getAllByEvent(id: Int, date: DateTime): Seq[Telecom]
  def getTelecomsWithType(typeCode: Int): Seq[Telecom]
  def get(id: Int):Option[TelecomOutput]
  def createTelecom(telecom: TelecomInput): (Int, Int)
  /**
   * Variant of createTelecom whose caller supplies the java.sql.Connection implicitly, so it can
   * run alongside other calls on that same connection; update and delete have matching variants.
   */
  def createTelecomWithConnection(telecom: TelecomInput)(implicit c: Connection): (Int, Int)
  def updateTelecom(telecom: Telecom): Int
  def updateTelecomWithConnection(telecom: Telecom)(implicit c: Connection): Int
  def deleteTelecom(id: Int): Int
  def deleteTelecomWithConnection(id: Int)(implicit c: Connection): Int
  def getByImei(num: String): Option[Long]
  def getBySerialNumber(num: String, code: Int): Option[Long]
}
