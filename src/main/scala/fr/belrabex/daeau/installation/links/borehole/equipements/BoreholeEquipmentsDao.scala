/*
 * Declares how an installation's borehole equipment list is read and fully replaced, each
 * operation offered in a self-managed form and a form that runs on the caller's connection.
 */
package fr.belrabex.daeau.installation.links.borehole.equipements

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.links.capture.equipments.BoreholeEquipments

/**
 * Guice uses the Anorm implementation whenever no other binding is given.
 */
@ImplementedBy(classOf[AnormBoreholeEquipmentsDao])
trait BoreholeEquipmentsDao {

  def getBoreholeEquipments(idStation: Long):Seq[BoreholeEquipments]
  def getBoreholeEquipmentsWC(idStation: Long)(implicit c: Connection):Seq[BoreholeEquipments]

  def updateBoreholeEquipments(idStation: Long, boreholeEquipments: Seq[BoreholeEquipments]): Int
  def updateBoreholeEquipmentsWC(idStation: Long, boreholeEquipments: Seq[BoreholeEquipments])(implicit c: Connection): Int
}
