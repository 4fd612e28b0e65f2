/*
 * Declares reading and replacing an installation's equipment rows, which Guice binds to the Anorm
 * implementation unless configured otherwise.
 */
package fr.belrabex.daeau.installation.links.equipements

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormInstallationEquipmentDao])
trait InstallationEquipmentDao{
  def getInstallationEquipments(idStation: Long) : Seq[InstallationEquipment]
  def getInstallationEquipmentsWC(idStation: Long) (implicit c: Connection) : Seq[InstallationEquipment]

  def updateInstallationEquipments(idStation: Long, installationEquipments: Seq[InstallationEquipment]) : Int
  /**
   * The WC variants run on the caller's connection, leaving commit and rollback to the caller.
   */
  def updateInstallationEquipmentsWC(idStation: Long, installationEquipments: Seq[InstallationEquipment]) (implicit c: Connection) : Int
}
