/*
 * Read-only lookups of piezometer SimSituation records, whether all of them, one by id, or per
 * site id.
 */
package fr.belrabex.daeau.materiel.itf.sim.assignment

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.sim.assignment.AnormSimPiezometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.sim.SimSituation

/**
 * Without an explicit Guice binding, injection falls back to this Anorm class.
 */
@ImplementedBy(classOf[AnormSimPiezometerAssignmentDao])
trait SimPiezometerAssignmentDao {

  def getAll: Seq[SimSituation]
  def get(id: Int): Option[SimSituation]
  def getPiezometerAssignements(siteId: Int): Seq[SimSituation]
  def getPiezometerAssignement(id: Int, siteId: Int): Option[SimSituation]

}
