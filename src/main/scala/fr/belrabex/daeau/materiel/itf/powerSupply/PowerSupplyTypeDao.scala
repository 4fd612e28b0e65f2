/*
 * Declares how power supply types are listed, fetched, created, updated, closed and deleted, and
 * how they are looked up by name. Guice binds the trait to the Anorm class by default.
 */
package fr.belrabex.daeau.materiel.itf.powerSupply

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.powerSupply.AnormPowerSupplyTypeDao
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplyType

@ImplementedBy(classOf[AnormPowerSupplyTypeDao])
trait PowerSupplyTypeDao {

  def getAllPowerSupplyTypes(): Seq[PowerSupplyType]

  def getPowerSupplyTypes(): Seq[PowerSupplyType]

  def getPowerSupplyType(typeId: Int): Option[PowerSupplyType]

  def updatePowerSupplyType(materielType: PowerSupplyType, user: String): Int

  def createPowerSupplyType(materielType: PowerSupplyType, user: String): (Int, Int)

  def deletePowerSupplyType(materielId: Int): Int

  def closeType(typeId: Int, user: String): Int

  def findByName(name: String, fournisseur:Long): Option[Int]

  def existByName(name: String): Boolean

  /**
   * Overloads createPowerSupplyType, taking a bare name and user instead of a full type value.
   * Both forms return the same (Int, Int) shape.
   */
  def createPowerSupplyType(name: String, user:String): (Int, Int)

}
