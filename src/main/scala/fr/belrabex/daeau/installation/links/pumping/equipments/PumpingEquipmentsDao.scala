/*
 * Declares how an installation's pumping equipment list is read and replaced by station id, with
 * Guice binding AnormPumpingEquipmentsDao by default; each WC variant runs on the caller's
 * implicit Connection.
 */
package fr.belrabex.daeau.installation.links.pumping.equipments

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormPumpingEquipmentsDao])
trait PumpingEquipmentsDao {
  def getPumpingEquipments(idStation: Long) : Seq[PumpingEquipments]

  def getPumpingEquipmentsWC(idStation: Long)(implicit c:Connection) : Seq[PumpingEquipments]

  def updatePumpingEquipments(idStation: Long, pumpingEquipments: Seq[PumpingEquipments]) : Int
  def updatePumpingEquipmentsWC(idStation: Long, pumpingEquipments: Seq[PumpingEquipments])(implicit c: Connection): Int
}
