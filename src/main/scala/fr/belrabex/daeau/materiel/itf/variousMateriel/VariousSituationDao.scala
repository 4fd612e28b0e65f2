/*
 * Declares access to VariousSituation records per materiel, by site type, by linked materiel ids,
 * by event and station, latest per site or materiel, and per exploitation and year. create and
 * update each have a WithConnection variant taking an implicit java.sql.Connection. createAll
 * takes a Seq of inputs and returns a single Int. Guice binds AnormVariousSituationDao by default.
 */
package fr.belrabex.daeau.materiel.itf.variousMateriel

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.variousMateriel.AnormVariousSituationDao
import fr.belrabex.daeau.materiel.domain.Input.VariousSituationInput
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation

@ImplementedBy(classOf[AnormVariousSituationDao])
trait VariousSituationDao {
  def getVariousSituations(idVarious: Int): Seq[VariousSituation]
  def getVariousSituation(idVariousSituation: Int): Option[VariousSituation]
  def getVariousSituationByType(typeSite: Int): Seq[VariousSituation]
  def getVariousSituationLinked(materielsId: Seq[Int]): Seq[VariousSituation]
  def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int):Seq[VariousSituation]
  def getLastVariousSituation(idSite: Int, typeSite: Int): Seq[VariousSituation]
  /**
   * Overload returning at most one situation for a materiel id, where the two-argument form
   * returns a Seq for a site.
   */
  def getLastVariousSituation(idVarious: Int): Option[VariousSituation]
  def getAllLastSituation(): Seq[VariousSituation]
  def getAllAuthorizeLastSituation(code: Double, login: String):Seq[VariousSituation]
  def getAllAuthorizeLastSituationBySiteType(typessite: Seq[Int]):Seq[VariousSituation]
  def getAllMaintenanceVarious(): Seq[VariousSituation]
  def create(variousSituationInput: VariousSituationInput): (Int, Int)
  def createAll(various : Seq[VariousSituationInput]):Int
  def createWithConnection(variousSituationInput: VariousSituationInput)(implicit c: Connection): (Int, Int)
  def update(variousSituation: VariousSituation): Int
  def updateWithConnection(variousSituation: VariousSituation)(implicit c: Connection): Int
  def delete(id: Int): Int
  def getExploitationLastSituation(idExploitation : Long): Seq[VariousSituation]

  def getExploitationSituationByYear(idExploitation: Long, year: Int): Seq[VariousSituation]

  /**
   * Takes the same arguments as getExploitationSituationByYear but runs on the caller's implicit
   * Connection.
   */
  def getExploitationSituationByYearWC(idExploitation: Long, year: Int)(implicit c: Connection): Seq[VariousSituation]
}
