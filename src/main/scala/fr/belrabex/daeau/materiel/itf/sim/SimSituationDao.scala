/*
 * Declares queries and writes for SimSituation records, which Guice binds to AnormSimSituationDao.
 * It mirrors the sensor situation contract but has no connection-taking forms. It adds
 * deleteWithLinkedSimSituation, which takes both an id and a SimSituation, and fillEmptySituation,
 * which is keyed by a sim id and a job execution id.
 */
package fr.belrabex.daeau.materiel.itf.sim

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.sim.AnormSimSituationDao
import fr.belrabex.daeau.materiel.domain.Input.SimSituationInput
import fr.belrabex.daeau.materiel.domain.model.sim.SimSituation

/**
  * trait for sim situation Dao
  */
@ImplementedBy(classOf[AnormSimSituationDao])
trait SimSituationDao {

  def getSimSituations(idSim: Int): Seq[SimSituation]
  def getSimSituation(idSimSituation: Int): Option[SimSituation]
  def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[SimSituation]
  /**
   * This is overloaded: a site and a site type give a Seq, while a sim id alone gives an Option.
   */
  def getLastSimSituation(idSite: Int, typeSite: Int): Seq[SimSituation]
  def getLastSimSituation(idSim: Int): Option[SimSituation]
  def getAllLastSituation(): Seq[SimSituation]
  def getAllAuthorizeLastSituation(code: Double, login: String): Seq[SimSituation]
  def getAllMaintenanceSim(): Seq[SimSituation]
  def create(simSituationInput: SimSituationInput): (Int, Int)
  def update(simSituation: SimSituation): Int
  def delete (id: Int): Int
  def deleteWithLinkedSimSituation(simSituationId: Int, simSituation: SimSituation): Int
  def fillEmptySituation(idSim: Int, jobExecutionId: Int): Int
}
