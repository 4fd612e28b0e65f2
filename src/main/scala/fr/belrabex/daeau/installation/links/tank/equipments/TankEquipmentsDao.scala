/*
 * Declares data access for a station's tank equipments, bound by Guice to AnormTankEquipmentsDao;
 * the WC variants run on a Connection that the caller supplies implicitly.
 */
package fr.belrabex.daeau.installation.links.tank.equipments

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormTankEquipmentsDao])
trait TankEquipmentsDao {
  def getTankEquipments(idStation: Long): Seq[TankEquipments]
  def getTankEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[TankEquipments]
  def updateTankEquipments(idStation: Long, TankEquipments: Seq[TankEquipments]): Int
  def updateTankEquipmentsWC(idStation: Long, TankEquipments: Seq[TankEquipments])(implicit c: Connection): Int
}
