package fr.belrabex.daeau.materiel.itf.sim

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.sim.AnormSimDao
import fr.belrabex.daeau.materiel.domain.Input.SimInput
import fr.belrabex.daeau.materiel.domain.model.sim.{Sim, SimWithSubscription}
import fr.belrabex.daeau.materiel.domain.output.SimOutput
import org.joda.time.DateTime

/**
 * Service DAO for sims
 */
@ImplementedBy(classOf[AnormSimDao])
trait MaterielSimDao {
  /**
   * Get all sims
   *
   * @return list of sims
   */
  def getAllSims(withEquipment: Boolean): Seq[SimOutput]

  /**
   * Overload of getAllSims that also takes a contributor code and login.
   */
  def getAllSims(contributorCode: Double, login: String, withEquipment: Boolean): Seq[SimOutput]

  def getAllSimByEvent(id: Int, date: DateTime): Seq[Sim]

  def getSimsWithType(typeCode: Int): Seq[Sim]

  /**
   * Get a sim by key
   *
   * @param id sim key
   * @return a sim
   */
  def getSim(id: Int): Option[SimOutput]

  /**
   * Returns SimWithSubscription rather than SimOutput, for callers that need the subscription too.
   */
  def getSimWithSubscription(id: Int): Option[SimWithSubscription]

  /**
   * Insert a new sim in the database.
   * @param   sim the sim to create
   */
  def createSim(sim: SimInput): (Int, Int)

  /**
   * Same as createSim but on the caller's implicit Connection, so the insert can join an outer
   * transaction.
   */
  def createSimWithConnection(sim: SimInput)(implicit c: Connection): (Int, Int)

  /**
   * Edit a sim.
   * @param sim the new sim
   */
  def updateSim(sim: Sim): Int

  def updateSimWithConnection(sim: Sim)(implicit c: Connection): Int

  /**
   * @param id sim id
   */
  def deleteSim(id: Int): Int

  def deleteSimWithConnection(id: Int)(implicit c: Connection): Int

  /**
   * getByNum and getByImei have no form without an implicit Connection.
   */
  def getByNum(num: String)(implicit c: Connection): Option[Long]

  def getByImei(num: String)(implicit c: Connection): Option[Int]
}
