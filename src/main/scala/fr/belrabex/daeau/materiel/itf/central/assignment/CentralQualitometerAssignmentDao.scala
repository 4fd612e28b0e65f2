package fr.belrabex.daeau.materiel.itf.central.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.central.assignment.AnormCentralQualitometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation

/**
 * Guice uses AnormCentralQualitometerAssignmentDao as the default implementation of this trait.
 * Both id lookups return Option, so the caller decides what a missing assignment means.
 */
@ImplementedBy(classOf[AnormCentralQualitometerAssignmentDao]) trait CentralQualitometerAssignmentDao {
  /**
    * Get all qualitometer assignments
    * @return all qualitometer assignments
    */
  def getAll: Seq[CentralSituation]

  /**
    * Get the qualitometer assignment which has the following id
    * @param id id of the assignment
    * @return a qualitometer assignment
    */
  def get(id: Int): Option[CentralSituation]

  /**
    * Get all qualitometer assignments of the site
    * @param siteId id of the site
    * @return all qualitometer assignments concerning the site
    */
  def getQualitometerAssignements(siteId: Int): Seq[CentralSituation]

  /**
    * Get the qualitometer assignment of the site which has the following id
    * @param id id of the assignment
    * @param siteId id of the site
    * @return a qualitometer assignment concerning the site
    */
  def getQualitometerAssignement(id: Int, siteId: Int): Option[CentralSituation]
}
