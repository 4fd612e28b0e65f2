package fr.belrabex.daeau.materiel.itf.central.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.central.assignment.AnormCentralInstallationAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation

/**
 * Guice falls back to AnormCentralInstallationAssignmentDao for this trait unless a module binds
 * it otherwise. Both lookups by id return Option, so a missing assignment surfaces as None rather
 * than a value.
 */
@ImplementedBy(classOf[AnormCentralInstallationAssignmentDao]) trait CentralInstallationAssignmentDao {
  /**
    * Get all installation assignments
    * @return all installation assignments
    */
  def getAll: Seq[CentralSituation]

  /**
    * Get the installation assignment which has the following id
    * @param id id of the assignment
    * @return a installation assignment
    */
  def get(id: Int): Option[CentralSituation]

  /**
    * Get all installation assignments of the site
    * @param siteId id of the site
    * @return all installation assignments concerning the site
    */
  def getInstallationAssignements(siteId: Int): Seq[CentralSituation]

  /**
    * Get the installation assignment of the site which has the following id
    * @param id id of the assignment
    * @param siteId id of the site
    * @return a installation assignment concerning the site
    */
  def getInstallationAssignement(id: Int, siteId: Int): Option[CentralSituation]
}
