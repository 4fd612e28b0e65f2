/*
 * Contract for reading and replacing an installation's lifting equipments, bound by Guice to the
 * Anorm implementation. The WC variants run on a connection the caller supplies.
 */
package fr.belrabex.daeau.installation.links.lifting.equipments

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormLiftingEquipmentsDao])
trait LiftingEquipmentsDao {
  def getLiftingEquipments(idStation: Long): Seq[LiftingEquipments]
  def getLiftingEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[LiftingEquipments]
  def updateLiftingEquipments(idStation: Long, liftingEquipments: Seq[LiftingEquipments]): Int
  def updateLiftingEquipmentsWC(idStation: Long, liftingEquipments: Seq[LiftingEquipments])
                               (implicit c: Connection): Int
}
