package fr.belrabex.daeau.materiel.itf.equipment.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.equipment.assignment.AnormEquipmentInstallationAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentSituation

/**
 * Without an explicit module binding, Guice injects AnormEquipmentInstallationAssignmentDao.
 */
@ImplementedBy(classOf[AnormEquipmentInstallationAssignmentDao])
trait EquipmentInstallationAssignmentDao {

  def getAll : Seq[EquipmentSituation]

  /**
   * Returns None when absent; no site is checked here. getInstallationAssignement takes id then
   * siteId, both Int, so a swap still compiles.
   */
  def get(id : Int) : Option[EquipmentSituation]

  /**
    * Get all equipmentsituation for a site
    * @param siteId id of the site
    * @return all equipmentsituation for a site
    */
  def getInstallationAssignements(siteId : Int) : Seq[EquipmentSituation]

  /**
    * Get a specific equipmentsituation for one site
    * @param id id of the assignment
    * @param siteId  id of the site
    * @return a specific equipmentsituation for one site
    */
  def getInstallationAssignement(id : Int, siteId : Int) : Option[EquipmentSituation]
}
