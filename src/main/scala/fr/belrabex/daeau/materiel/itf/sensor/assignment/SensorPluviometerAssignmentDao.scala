package fr.belrabex.daeau.materiel.itf.sensor.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.sensor.assignment.AnormSensorPluviometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorSituation

/**
 * DAO at the interface between the database and the services for sensor pluviometer assignments
 */
@ImplementedBy(classOf[AnormSensorPluviometerAssignmentDao])
trait SensorPluviometerAssignmentDao {
  /**
    * Get pluviometer assignments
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
    * Get pluviometer assignment by site
    * @param siteId site id
    * @return a list of sensor situations
    */
 def getPluviometerAssignements(siteId: Int): Seq[SensorSituation]


  /**
    * Get assignment by site by id
    * @param id the assignment id
    * @param siteId the site id
    @return the sensor situation
    */
  def getPluviometerAssignement(id: Int, siteId: Int): Option[SensorSituation]
}
