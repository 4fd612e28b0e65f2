package fr.belrabex.daeau.materiel.itf.central.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.central.assignment.AnormCentralPiezometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation

/**
 * Without an explicit binding, Guice injects AnormCentralPiezometerAssignmentDao here. The
 * id-based lookups return Option, so callers must handle None when no assignment matches.
 */
@ImplementedBy(classOf[AnormCentralPiezometerAssignmentDao]) trait CentralPiezometerAssignmentDao {
  /**
    * Get all piezometer assignments
    * @return all piezometer assignments
    */
  def getAll: Seq[CentralSituation]

  /**
    * Get the piezometer assignment which has the following id
    * @param id id of the assignment
    * @return a piezometer assignment
    */
  def get(id: Int): Option[CentralSituation]

  /**
    * Get all piezometer assignments of the site
    * @param siteId id of the site
    * @return all piezometer assignments concerning the site
    */
  def getPiezometerAssignements(siteId: Int): Seq[CentralSituation]

  /**
    * Get the piezometer assignment of the site which has the following id
    * @param id id of the assignment
    * @param siteId id of the site
    * @return a piezometer assignment concerning the site
    */
  def getPiezometerAssignement(id: Int, siteId: Int): Option[CentralSituation]
}
