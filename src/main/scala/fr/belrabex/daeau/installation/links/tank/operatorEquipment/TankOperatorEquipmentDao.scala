/*
 * Data-access contract for an installation's operator-equipment rows. Guice injects
 * AnormTankOperatorEquipmentDao unless another binding is given, and methods ending in WC run on
 * the caller's Connection.
 */
package fr.belrabex.daeau.installation.links.tank.operatorEquipment

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormTankOperatorEquipmentDao])
trait TankOperatorEquipmentDao {
  def getTankOperatorEquipments(idStation: Long): Seq[TankOperatorEquipment]
  def getTankOperatorEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[TankOperatorEquipment]
  def updateTankOperatorEquipments(idStation: Long, TankOperatorEquipments: Seq[TankOperatorEquipment]): Int
  def updateTankOperatorEquipmentsWC(idStation: Long, TankOperatorEquipments: Seq[TankOperatorEquipment])(implicit c: Connection): Int
}
