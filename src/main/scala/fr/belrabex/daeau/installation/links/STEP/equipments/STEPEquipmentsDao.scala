/*
 * Declares reading and updating a station's equipment rows by station id, bound by Guice to
 * AnormSTEPEquipmentsDao unless overridden; each WC variant runs on the caller's implicit
 * Connection.
 */
package fr.belrabex.daeau.installation.links.STEP.equipments

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormSTEPEquipmentsDao])
trait STEPEquipmentsDao {
  def getSTEPEquipments(idStation: Long) : Seq[STEPEquipments]
  def getSTEPEquipmentsWC(idStation: Long)(implicit c: Connection) : Seq[STEPEquipments]
  def updateSTEPEquipments(idStation: Long, STEPEquipments: Seq[STEPEquipments]) : Int
  def updateSTEPEquipmentsWC(idStation: Long,
                             STEPEquipments: Seq[STEPEquipments])(implicit c: Connection) : Int
}
