package fr.belrabex.daeau.materiel.itf.powerSupply.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.powerSupply.assignment.AnormPowerSupplyInstallationAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation

/**
 * Without an explicit module binding, Guice injects AnormPowerSupplyInstallationAssignmentDao.
 */
@ImplementedBy(classOf[AnormPowerSupplyInstallationAssignmentDao])
trait PowerSupplyInstallationAssignmentDao {

  def getAll : Seq[PowerSupplySituation]

  /**
   * Returns None when absent; no site is checked here. getInstallationAssignement takes id then
   * siteId, both Int, so a swap still compiles.
   */
  def get(id : Int) : Option[PowerSupplySituation]

  /**
    * Get all powersupplysituation for a site
    * @param siteId id of the site
    * @return all powersupplysituation for a site
    */
  def getInstallationAssignements(siteId : Int) : Seq[PowerSupplySituation]

  /**
    * Get a specific powersupplysituation for one site
    * @param id id of the assignment
    * @param siteId  id of the site
    * @return a specific powersupplysituation for one site
    */
  def getInstallationAssignement(id : Int, siteId : Int) : Option[PowerSupplySituation]
}
