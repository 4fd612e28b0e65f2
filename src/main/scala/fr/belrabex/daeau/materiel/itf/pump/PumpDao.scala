/*
 * Declares pump persistence: list, fetch by id, create, update and delete. Each operation has a
 * plain form and a WC form that takes its java.sql.Connection implicitly from the caller, so
 * several calls can share one connection.
 */
package fr.belrabex.daeau.materiel.itf.pump

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.pump.AnormPumpDao
import fr.belrabex.daeau.materiel.domain.Input.PumpInput
import fr.belrabex.daeau.materiel.domain.model.pump.Pump

@ImplementedBy(classOf[AnormPumpDao])
trait PumpDao {
  def getAll(): Seq[Pump]
  def getAllWC()(implicit c: Connection): Seq[Pump]
  def get(id: Int): Option[Pump]
  def getWC(id: Int)(implicit c: Connection): Option[Pump]
  def create(id: Int, pump: PumpInput): Int
  def createWC(id: Int, pump: PumpInput)(implicit c: Connection): Int
  def update(pump: Pump): Int
  def updateWC(pump: Pump)(implicit c: Connection): Int
  def delete(id: Int): Int
  def deleteWC(id: Int)(implicit c: Connection): Int
}
