/*
 * Declares access to the links between management units and stations, keyed by the unit's
 * management code. Callers can read all links or one unit's links, replace a unit's set, or delete
 * it. Guice binds the trait to AnormManagementUnitsStationLinkDao by default.
 */
package fr.belrabex.daeau.referentials.managementUnits.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.managementUnits.anorms.AnormManagementUnitsStationLinkDao
import fr.belrabex.daeau.referentials.managementUnits.model.ManagementUnitStationLink

@ImplementedBy(classOf[AnormManagementUnitsStationLinkDao])
trait ManagementUnitsStationLinkDao {
  def getAllManagementUnitsStationLink(): Seq[ManagementUnitStationLink]
  def getManagementUnitStationLink(managementCode: Long): Seq[ManagementUnitStationLink]
  def getManagementUnitStationLinkWC(managementCode: Long)(implicit c: Connection): Seq[ManagementUnitStationLink]
  def updateManagementUnitsStationLink(managementCode: Long,
                                       managementUnitsStationLink: Seq[ManagementUnitStationLink]): Int
  /**
   * Like the other WC methods here, it receives an implicit Connection from the caller, so an
   * update can run on the same connection as a preceding read or delete.
   */
  def updateManagementUnitsStationLinkWC(managementCode: Long,
                                         managementUnitsStationLink: Seq[ManagementUnitStationLink])
                                        (implicit c: Connection): Int
  def deleteManagementUnitsStationLink(managementCode: Long): Int
  def deleteManagementUnitsStationLinkWC(managementCode: Long)(implicit c: Connection): Int
}
