package fr.belrabex.daeau.materiel.itf.sensor

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.sensor.AnormSensorDao
import fr.belrabex.daeau.materiel.domain.Input.SensorInput
import fr.belrabex.daeau.materiel.domain.model.sensor.Sensor
import fr.belrabex.daeau.materiel.domain.output.SensorOutput
import org.joda.time.DateTime

/**
 * Service DAO for sensors
 */
@ImplementedBy(classOf[AnormSensorDao])
trait MaterielSensorDao {
  /**
   * Get all sensors
   *
   * @return list of sensors
   */
  def getAllSensors(withEquipment: Boolean): Seq[SensorOutput]

  /**
   * Overload that also takes a contributor code and login; the two forms differ by argument count,
   * not name.
   */
  def getAllSensors(contributorCode: Double, login: String, withEquipment: Boolean): Seq[SensorOutput]

  def getAllSensorByEvent(id: Int, date: DateTime): Seq[Sensor]

  def getSensorsWithType(typeCode: Int): Seq[Sensor]

  /**
   * Get a sensor by id
   *
   * @param id sensor id
   * @return a sensor
   */
  def getSensor(id: Int): Option[SensorOutput]

  /**
   * Insert a new sensor in the database.
   * @param   sensor the sensor to create
   */
  def createSensor(sensor: SensorInput): (Int, Int)

  /**
   * Same as createSensor but on the caller's implicit Connection, so the insert can join an outer
   * transaction.
   */
  def createSensorWithConnection(sensor: SensorInput)(implicit c: Connection): (Int, Int)

  /**
   * Edit a sensor.
   * @param sensor the new sensor
   */
  def updateSensor(sensor: Sensor): Int

  /**
   * The WithConnection forms of update and delete also run on the caller's Connection.
   */
  def updateSensorWithConnection(sensor: Sensor)(implicit c: Connection): Int

  /**
   * @param id sensor id
   */
  def deleteSensor(id: Int): Int

  def deleteSensorWithConnection(id: Int)(implicit c: Connection): Int

  /**
   * Yields an Int id, not a Sensor; the fournisseur filter is optional.
   */
  def findBySerialNumber(num: String, fournisseur: Option[Int]): Option[Int]

}
