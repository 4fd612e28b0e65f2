/*
 * Declares how power supplies are stored: listings, lookups by id, type code, event and date, or
 * serial number, plus create, update and delete. Each write also has a variant that takes an
 * implicit java.sql.Connection from the caller, so several calls can share one connection. Guice
 * binds the trait to the Anorm class by default.
 */
package fr.belrabex.daeau.materiel.itf.powerSupply

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.powerSupply.AnormPowerSupplyDao
import fr.belrabex.daeau.materiel.domain.Input.PowerSupplyInput
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupply
import fr.belrabex.daeau.materiel.domain.output.PowerSupplyOutput
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormPowerSupplyDao])
trait MaterielPowerSupplyDao {

  def getAllPowerSupplies(withEquipment: Boolean): Seq[PowerSupplyOutput]

  def getAllPowerSupplies(contributorCode: Double, login: String, withEquipment: Boolean): Seq[PowerSupplyOutput]

  def getAllPowerSuppliesByEvent(id : Int, date: DateTime) : Seq[PowerSupply]

  def getPowerSuppliesWithTypes(typeCode: Int): Seq[PowerSupply]

  def getPowerSupply(id: Int) : Option[PowerSupplyOutput]

  def createPowerSupply(powerSupply: PowerSupplyInput): (Int, Int)

  def createPowerSupplyWithConnection(powerSupply: PowerSupplyInput)(implicit c: Connection): (Int, Int)

  def updatePowerSupply(powerSupply: PowerSupply): Int

  def updatePowerSupplyWithConnection(powerSupply: PowerSupply)(implicit c: Connection): Int

  def deletePowerSupply(id: Int): Int

  def deletePowerSupplyWithConnection(id: Int)(implicit c: Connection): Int

  /**
   * The supplier argument is optional, and the result is an Option of Int rather than a full power
   * supply.
   */
  def findBySerialNumber(num: String, fournisseur: Option[Int]): Option[Int]

}
