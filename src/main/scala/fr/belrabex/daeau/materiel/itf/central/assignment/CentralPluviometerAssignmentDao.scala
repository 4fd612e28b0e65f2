package fr.belrabex.daeau.materiel.itf.central.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.central.assignment.AnormCentralPluviometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation

@ImplementedBy(classOf[AnormCentralPluviometerAssignmentDao]) trait CentralPluviometerAssignmentDao {
  /**
    * Get all pluviometer assignments
    * @return all pluviometer assignments
    */
  def getAll: Seq[CentralSituation]

  /**
    * Get the pluviometer assignment which has the following id
    * @param id id of the assignment
    * @return a pluviometer assignment
    */
  def get(id: Int): Option[CentralSituation]

  /**
    * Get all pluviometer assignments of the site
    * @param siteId id of the site
    * @return all pluviometer assignments concerning the site
    */
  def getPluviometerAssignements(siteId: Int): Seq[CentralSituation]

  /**
    * Get the pluviometer assignment of the site which has the following id
    * @param id id of the assignment
    * @param siteId id of the site
    * @return a pluviometer assignment concerning the site
    */
  def getPluviometerAssignement(id: Int, siteId: Int): Option[CentralSituation]
}
