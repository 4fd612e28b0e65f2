/*
 * Declares per-station tank zone reads and updates, each as a call taking no Connection and a WC
 * variant run on the caller's implicit Connection, with Guice binding AnormTankZoneDao by default.
 */
package fr.belrabex.daeau.installation.links.tank.zone

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormTankZoneDao])
trait TankZoneDao {

  def getTankZone(idStation: Long): Seq[TankZone]

  def getTankZoneWC(idStation: Long)(implicit c: Connection): Seq[TankZone]

  def updateTankZone(idStation: Long, TankZones: Seq[TankZone]): Int

  def updateTankZoneWC(idStation: Long, TankZones: Seq[TankZone])(implicit c: Connection): Int

}
