/*
 * Declares data access for various materiel, listing it with association outputs filtered by
 * contributor, site types, event, linked ids or type. Create, update and delete each have a
 * WithConnection variant taking an implicit java.sql.Connection. It also reads pumps, counters,
 * various materiels and last situations tied to an exploitation id given as a Long. Guice binds
 * AnormVariousMaterielDao unless configured otherwise.
 */
package fr.belrabex.daeau.materiel.itf.variousMateriel

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.variousMateriel.AnormVariousMaterielDao
import fr.belrabex.daeau.materiel.domain.Input.VariousMaterielInput
import fr.belrabex.daeau.materiel.domain.model.counter.Counter
import fr.belrabex.daeau.materiel.domain.model.pump.Pump
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.{VariousMateriel, VariousSituation}
import fr.belrabex.daeau.materiel.domain.output.VariousMaterielWithAssociationOutput
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormVariousMaterielDao])
trait MaterielVariousMaterielDao {
  def getAllVariousMateriels(withEquipment: Boolean): Seq[VariousMaterielWithAssociationOutput]
  def getAllVariousMateriels(contributorCode: Double, login: String, withEquipment: Boolean): Seq[VariousMaterielWithAssociationOutput]
  def getAllVariousMaterielsBySiteType(typessite : Seq[Int]): Seq[VariousMaterielWithAssociationOutput]
  /**
   * Returns plain VariousMateriel values rather than VariousMaterielWithAssociationOutput,
   * selected by an event id and a Joda DateTime.
   */
  def getAllVariousMaterielByEvent(id: Int, date : DateTime): Seq[VariousMateriel]
  def getAllVariousMaterielLinked(materielsId: Seq[Int]): Seq[VariousMaterielWithAssociationOutput]
  def getVariousMaterielsWithType(typeCode: Int): Seq[VariousMaterielWithAssociationOutput]
  def getVariousMateriel(id: Int):Option[VariousMaterielWithAssociationOutput]
  def createVariousMateriel(variousMateriel: VariousMaterielInput): (Int, Int)
  def createVariousMaterielWithConnection(variousMateriel: VariousMaterielInput)(implicit c: Connection): (Int, Int)
  /**
   * The id is passed separately from the VariousMaterielInput, whereas updateTelecom in TelecomDao
   * takes a whole Telecom model.
   */
  def updateVariousMateriel(id: Int, variousMateriel: VariousMaterielInput): Int
  def updateVariousMaterielWithConnection(id: Int, variousMateriel: VariousMaterielInput)(implicit c: Connection): Int
  def deleteVariousMateriel(id: Int): Int
  def deleteVariousMaterielWithConnection(id: Int)(implicit c: Connection): Int
  def findBySerialNumber(num: String, fournisseur: Option[Int]): Option[Int]
  def getExploitationPumps(idExploitation: Long): Seq[Pump]
  def getExploitationCounters(idExploitation: Long): Seq[Counter]
  def getExploitationVariousMats(idExploitation: Long): Seq[VariousMaterielWithAssociationOutput]
  def getExploitationLastSituation(idExploitation: Long): Seq[VariousSituation]
  /**
   * The only exploitation method here that needs an implicit Connection, so it runs on a
   * connection the caller already holds.
   */
  def getAllMatsId(idExploitation: Long)(implicit c: Connection): Seq[Int]
}
