/*
 * Declares the data-access contract for equipment situations. Reads look them up by equipment, by
 * situation id, by event and station, or by site, and several return the latest situations. Writes
 * create, update and delete them. Most writes exist twice, once with no connection argument and
 * once taking an implicit java.sql.Connection, so a caller can run several writes on a connection
 * it already holds. Guice binds the trait to AnormEquipmentSituationDao by default.
 */
package fr.belrabex.daeau.materiel.itf.equipment

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.domain.Input.EquipmentSituationInput
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentSituation
import org.joda.time.DateTime

@ImplementedBy(classOf[fr.belrabex.daeau.materiel.anorms.equipment.AnormEquipmentSituationDao])
trait EquipmentSituationDao {
  def getSituations(idEquipment: Int): Seq[EquipmentSituation]

  def getSituation(idEquipmentSituation: Int): Option[EquipmentSituation]

  def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[EquipmentSituation]

  /**
   * getLastSituation is overloaded: this two-argument form returns a Seq for a site and its type,
   * while the one-argument form below returns an Option for a single equipment.
   */
  def getLastSituation(idSite: Int, typeSite: Int): Seq[EquipmentSituation]

  def getLastSituation(idEquipment: Int): Option[EquipmentSituation]

  def getAllLastSituation(): Seq[EquipmentSituation]

  def getAllAuthorizeLastSituation(code: Double, login: String): Seq[EquipmentSituation]

  def getAllMaintenance(): Seq[EquipmentSituation]

  def create(equipmentSituationInput: EquipmentSituationInput): (Int, Int)

  def createWithConnection(equipmentSituationInput: EquipmentSituationInput)(implicit c: Connection): (Int, Int)

  def update(equipmentSituation: EquipmentSituation): Int

  def updateWithConnection(equipmentSituation: EquipmentSituation)(implicit c: Connection): Int

  def delete(id: Int): Int

  def createWC(equipmentSituationInput: EquipmentSituationInput)(implicit c: Connection): (Int, Int)

  def checkNoImmo(code: String, serie:String, dtedeb: Option[DateTime], dtefin: Option[DateTime]): Option[Int]

  def fillEmptySituation(idEquipment: Int,jobExecutionId: Int): Int

  def createDefaultSituationWC(id: Int, startDate: Option[DateTime])(implicit c: Connection): (Int, Int)
}
