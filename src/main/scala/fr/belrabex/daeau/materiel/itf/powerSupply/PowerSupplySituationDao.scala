/*
 * Declares the queries and writes for power supply situations, found by power supply, by situation
 * id, by event with station type and id, or by site. Create and update also take an implicit
 * caller-supplied java.sql.Connection, but delete has only the plain form. Guice binds it to the
 * Anorm class.
 */
package fr.belrabex.daeau.materiel.itf.powerSupply

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.powerSupply.AnormPowerSupplySituationDao
import fr.belrabex.daeau.materiel.domain.Input.PowerSupplySituationInput
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation

@ImplementedBy(classOf[AnormPowerSupplySituationDao])
trait PowerSupplySituationDao {

  def getPowerSupplySituations(idPowerSupply: Int): Seq[PowerSupplySituation]

  def getPowerSupplySituation(idPowerSupplySituation: Int): Option[PowerSupplySituation]

  def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[PowerSupplySituation]

  /**
   * The overloads differ by arity. Two Ints select by site id and site type and give a sequence,
   * while the single Int below selects by power supply and gives at most one situation.
   */
  def getLastPowerSupplySituation(idSite: Int, typeSite: Int): Seq[PowerSupplySituation]

  def getLastPowerSupplySituation(idPowerSupply: Int): Option[PowerSupplySituation]

  def getAllMaintenancePowerSupply(): Seq[PowerSupplySituation]

  def getAllLastSituation(): Seq[PowerSupplySituation]

  def getPowerSupplyToReplace(): Seq[PowerSupplySituation]

  def getAllAuthorizeLastSituation(code: Double, login: String): Seq[PowerSupplySituation]

  def create(powerSupplySituationInput: PowerSupplySituationInput): (Int, Int)

  def createWithConnection(powerSupplySituationInput: PowerSupplySituationInput)(implicit c: Connection): (Int, Int)

  def update(powerSupplySituation: PowerSupplySituation): Int

  def updateWithConnection(powerSupplySituation: PowerSupplySituation)(implicit c: Connection): Int

  def delete(id: Int): Int
}
