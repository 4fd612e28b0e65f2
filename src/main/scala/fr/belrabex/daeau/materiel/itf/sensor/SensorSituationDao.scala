/*
 * Declares queries and writes for SensorSituation records, which Guice binds to
 * AnormSensorSituationDao. Reads filter by sensor, by situation id, by event and station, or by
 * most recent state. Only create and update also come in forms that use the caller's implicit
 * Connection.
 */
package fr.belrabex.daeau.materiel.itf.sensor

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.sensor.AnormSensorSituationDao
import fr.belrabex.daeau.materiel.domain.Input.SensorSituationInput
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorSituation

/**
  * trait for sensor situation Dao
  */
@ImplementedBy(classOf[AnormSensorSituationDao])
trait SensorSituationDao {

  def getSensorSituations(idSensor: Int): Seq[SensorSituation]
  def getSensorSituation(idSensorSituation: Int): Option[SensorSituation]
  def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[SensorSituation]
  /**
   * This overloads the next line: two Ints select by site and site type and return a Seq, while a
   * single Int selects by sensor and returns an Option.
   */
  def getLastSensorSituation(idSite: Int, typeSite: Int): Seq[SensorSituation]
  def getLastSensorSituation(idSensor: Int): Option[SensorSituation]
  def getAllLastSituation(): Seq[SensorSituation]
  def getAllAuthorizeLastSituation(code: Double, login: String): Seq[SensorSituation]
  def getAllMaintenanceSensor(): Seq[SensorSituation]
  def create(sensorSituationInput: SensorSituationInput): (Int, Int)
  def createWithConnection(sensorSituationInput: SensorSituationInput)(implicit c: Connection): (Int, Int)
  def update(sensorSituation: SensorSituation): Int
  def updateWithConnection(sensorSituation: SensorSituation)(implicit c: Connection): Int
  def delete (id: Int): Int
}
