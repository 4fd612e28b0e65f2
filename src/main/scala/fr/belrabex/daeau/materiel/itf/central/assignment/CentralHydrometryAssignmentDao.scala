package fr.belrabex.daeau.materiel.itf.central.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.central.assignment.AnormCentralHydrometryAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation

/**
 * Guice binds this trait to AnormCentralHydrometryAssignmentDao when no explicit binding exists,
 * so injecting the trait yields that class. Single lookups return Option; an assignment that is
 * not found comes back as None.
 */
@ImplementedBy(classOf[AnormCentralHydrometryAssignmentDao]) trait CentralHydrometryAssignmentDao {
  /**
    * Get all hydrometry assignments
    * @return all hydrometry assignments
    */
  def getAll: Seq[CentralSituation]

  /**
    * Get the hydrometry assignment which has the following id
    * @param id id of the assignment
    * @return a hydrometry assignment
    */
  def get(id: Int): Option[CentralSituation]

  /**
    * Get all hydrometry assignments of the site
    * @param siteId id of the site
    * @return all hydrometry assignments concerning the site
    */
  def getHydrometryAssignements(siteId: Int): Seq[CentralSituation]

  /**
    * Get the hydrometry assignment of the site which has the following id
    * @param id id of the assignment
    * @param siteId id of the site
    * @return a hydrometry assignment concerning the site
    */
  def getHydrometryAssignement(id: Int, siteId: Int): Option[CentralSituation]
}
