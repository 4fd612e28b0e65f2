/*
 * Reads and writes central situations: per central, per event at a station, the last ones per site
 * or per central, all last ones or those allowed for a code and login, and the maintenance ones.
 * create and update each have a WithConnection variant taking the caller's implicit Connection.
 * Guice binds the trait to AnormCentralSituationDao.
 */
package fr.belrabex.daeau.materiel.itf.central

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.central.AnormCentralSituationDao
import fr.belrabex.daeau.materiel.domain.Input.CentralSituationInput
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation

@ImplementedBy(classOf[AnormCentralSituationDao])
trait CentralSituationDao {

  def getCentralSituations(idCentral: Int): Seq[CentralSituation]

  def getCentralSituation(idCentralSituation: Int): Option[CentralSituation]

  def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[CentralSituation]

  /**
   * getLastCentralSituation is overloaded: by site id and type it returns a Seq, and by central id
   * (next line) an Option.
   */
  def getLastCentralSituation(idSite: Int, typeSite: Int): Seq[CentralSituation]

  def getLastCentralSituation(idCentral: Int): Option[CentralSituation]

  def getAllMaintenanceCentral(): Seq[CentralSituation]

  def getAllLastSituation(): Seq[CentralSituation]

  def getAllAuthorizeLastSituation(code: Double, login: String): Seq[CentralSituation]

  def create(centralSituationInput: CentralSituationInput): (Int, Int)

  def createWithConnection(centralSituationInput: CentralSituationInput)(implicit c: Connection): (Int, Int)

  def update(centralSituation: CentralSituation): Int

  def updateWithConnection(centralSituation: CentralSituation)(implicit c: Connection): Int

  def delete(id: Int): Int

  def fillEmptySituation(idcentrales: Int, jobExecutionId: Int): Int

}
