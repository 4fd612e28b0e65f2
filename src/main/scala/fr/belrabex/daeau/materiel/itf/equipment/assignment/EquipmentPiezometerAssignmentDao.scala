package fr.belrabex.daeau.materiel.itf.equipment.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.equipment.assignment.AnormEquipmentPiezometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentSituation

/**
 * Without an explicit module binding, Guice injects AnormEquipmentPiezometerAssignmentDao.
 */
@ImplementedBy(classOf[AnormEquipmentPiezometerAssignmentDao])
trait EquipmentPiezometerAssignmentDao {

  def getAll : Seq[EquipmentSituation]

  /**
   * Returns None when absent; no site is checked here. getPiezometerAssignement takes id then
   * siteId, both Int, so a swap still compiles.
   */
  def get(id : Int) : Option[EquipmentSituation]

  /**
    * Get all equipmentsituation for a site
    * @param siteId id of the site
    * @return all equipmentsituation for a site
    */
  def getPiezometerAssignements(siteId : Int) : Seq[EquipmentSituation]

  /**
    * Get a specific equipmentsituation for one site
    * @param id id of the assignment
    * @param siteId  id of the site
    * @return a specific equipmentsituation for one site
    */
  def getPiezometerAssignement(id : Int, siteId : Int) : Option[EquipmentSituation]
}
