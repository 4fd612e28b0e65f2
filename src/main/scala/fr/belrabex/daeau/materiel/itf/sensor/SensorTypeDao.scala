/*
 * Declares catalogue operations on SensorType, which Guice binds to AnormSensorTypeDao. Update,
 * create and closeType each take a user String. findByName narrows its search by an optional
 * fournisseur id and returns a matching id, if there is one.
 */
package fr.belrabex.daeau.materiel.itf.sensor

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.sensor.AnormSensorTypeDao
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorType

/**
 * Service DAO for sensor types
 */
@ImplementedBy(classOf[AnormSensorTypeDao])
trait SensorTypeDao {
  def getAllSensorTypes(): Seq[SensorType]
  def getSensorTypes(): Seq[SensorType]
  def getSensorType(typeId: Int) : Option[SensorType]
  def updateSensorType(materielType: SensorType, user : String) : Int
  def createSensorType(materielType: SensorType, user: String) : (Int, Int)
  def deleteSensorType(materielId: Int) : Int
  def closeType(typeId: Int, user: String): Int
  def findByName(name: String, fournisseur: Option[Int]): Option[Int]
}
