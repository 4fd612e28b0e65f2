/*
 * Declares the data-access contract for the AUP entries of a management unit, which are read,
 * replaced or deleted by the unit's numeric management code. Guice injects
 * AnormManagementUnitsAUPDao wherever this trait is requested and no other binding exists.
 */
package fr.belrabex.daeau.referentials.managementUnits.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.managementUnits.anorms.AnormManagementUnitsAUPDao
import fr.belrabex.daeau.referentials.managementUnits.model.ManagementUnitAUP

@ImplementedBy(classOf[AnormManagementUnitsAUPDao])
trait ManagementUnitsAUPDao {
  def getAllManagementUnitsAUP(): Seq[ManagementUnitAUP]
  def getManagementUnitAUP(managementCode: Long): Seq[ManagementUnitAUP]
  /**
   * Methods ending in WC take the caller's Connection implicitly, so they can share one connection
   * with other calls.
   */
  def getManagementUnitAUPWC(managementCode: Long)(implicit c: Connection): Seq[ManagementUnitAUP]
  def updateManagementUnitsAUP(managementCode: Long,
                               managementUnitsAUP: Seq[ManagementUnitAUP]): Int
  def updateManagementUnitsAUPWC(managementCode: Long,
                                 managementUnitsAUP: Seq[ManagementUnitAUP])
                                (implicit c: Connection): Int
  def deleteManagementUnitsAUP(managementCode: Long): Int
  def deleteManagementUnitsAUPWC(managementCode: Long)(implicit c: Connection): Int
}
