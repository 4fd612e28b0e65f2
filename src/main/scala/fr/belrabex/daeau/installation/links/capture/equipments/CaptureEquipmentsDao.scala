package fr.belrabex.daeau.installation.links.capture.equipments

import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Guice uses the Anorm implementation when no other binding is given.
 */
@ImplementedBy(classOf[AnormCaptureEquipmentsDao])
trait CaptureEquipmentsDao {
  /**
    * Get the capture equipments of a station
    * @return a list of capture equipments
    */
  def getCaptureEquipments(idStation: Long): Seq[CaptureEquipments]

  def getCaptureEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[CaptureEquipments]

  def updateCaptureEquipments(idStation: Long, captureEquipments: Seq[CaptureEquipments]): Int

  /**
   * Runs on the caller's connection, so it shares any transaction open on it.
   */
  def updateCaptureEquipmentsWC(idStation: Long, captureEquipments: Seq[CaptureEquipments])(implicit c: Connection): Int
}
