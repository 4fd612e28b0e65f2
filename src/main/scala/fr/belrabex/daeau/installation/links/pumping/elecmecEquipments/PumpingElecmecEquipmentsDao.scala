/*
 * Declares reading and wholesale replacement of a station's pumping equipment groups. Guice falls
 * back to AnormPumpingElecmecEquipmentsDao when no other binding exists.
 */
package fr.belrabex.daeau.installation.links.pumping.elecmecEquipments

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormPumpingElecmecEquipmentsDao])
trait PumpingElecmecEquipmentsDao {

  def getPumpingElecmecEquipments(idStation: Long): Seq[PumpingElecmecEquipments]
  def getPumpingElecmecEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[PumpingElecmecEquipments]
  def updatePumpingElecmecEquipments(idStation: Long, pumpingElecmecEquipments: Seq[PumpingElecmecEquipments]): Int
  /**
   * Runs the delete and the inserts on the caller's connection, so they fall inside any
   * transaction that connection has open.
   */
  def updatePumpingElecmecEquipmentsWC(idStation: Long, pumpingElecmecEquipments: Seq[PumpingElecmecEquipments])(implicit c:Connection): Int

}
