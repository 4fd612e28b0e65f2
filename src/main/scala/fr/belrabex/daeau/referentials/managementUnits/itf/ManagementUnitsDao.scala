/*
 * Declares how management units are read with their links, updated and created. Guice supplies
 * AnormManagementUnitsDao as the default implementation.
 */
package fr.belrabex.daeau.referentials.managementUnits.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.managementUnits.anorms.AnormManagementUnitsDao
import fr.belrabex.daeau.referentials.managementUnits.model.{ManagementUnitInput, ManagementUnitWithLinks}

@ImplementedBy(classOf[AnormManagementUnitsDao])
trait ManagementUnitsDao {
  def getManagementUnit(id : Int) : Option[ManagementUnitWithLinks]
  def getAllManagementUnits() : Seq[ManagementUnitWithLinks]
  def updateManagementUnit(managementUnit: ManagementUnitWithLinks): Int
  def createManagementUnit(managementUnitInput: ManagementUnitInput): (Int, Int)
  /**
   * Performs the same creation as createManagementUnit, but on a connection the caller already
   * holds and passes implicitly.
   */
  def createWC(managementUnitInput: ManagementUnitInput) (implicit c: Connection): (Int, Int)
}
