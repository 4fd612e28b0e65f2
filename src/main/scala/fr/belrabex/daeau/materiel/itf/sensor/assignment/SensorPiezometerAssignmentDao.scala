package fr.belrabex.daeau.materiel.itf.sensor.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.sensor.assignment.AnormSensorPiezometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorSituation

/**
 * DAO at the interface between the database and the services for sensor piezometer assignments
 */
@ImplementedBy(classOf[AnormSensorPiezometerAssignmentDao])
trait SensorPiezometerAssignmentDao {
  /**
    * Get piezometer assignments
    * @return a list of sensor situation
    */
 def getAll: Seq[SensorSituation]

  /**
    * Get assignment
    * @param id the assignment id
    * @return the sensor situation
    */
  def get(id: Int): Option[SensorSituation]

  /**
    * Get piezometer assignment by site
    * @param siteId site id
    * @return a list of sensor situations
    */
 def getPiezometerAssignements(siteId: Int): Seq[SensorSituation]


  /**
    * Get assignment by site by id
    * @param id the assignment id
    * @param siteId the site id
    @return the sensor situation
    */
  def getPiezometerAssignement(id: Int, siteId: Int): Option[SensorSituation]
}
