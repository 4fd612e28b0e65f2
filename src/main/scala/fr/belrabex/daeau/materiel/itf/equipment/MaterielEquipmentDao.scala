/*
 * Declares the data-access contract for equipment and the materiel attached to it. It covers
 * reads, creation, insertion and deletion of detail rows, update, deletion and duplication. Reads
 * go by id, serial number, type, event and date, or contributor code and login. An update receives
 * the stored EquipmentWithMaterielsOutput and the new EquipmentWithMaterielsInput. The six
 * update...Associated methods take that same old and new pair, plus date and login, under an
 * implicit Connection and return Unit. Guice binds the trait to AnormEquipmentDao by default.
 */
package fr.belrabex.daeau.materiel.itf.equipment

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.domain.Input._
import fr.belrabex.daeau.materiel.domain.model.equipment.Equipment
import fr.belrabex.daeau.materiel.domain.output.EquipmentWithMaterielsOutput
import org.joda.time.DateTime

@ImplementedBy(classOf[fr.belrabex.daeau.materiel.anorms.equipment.AnormEquipmentDao])
trait MaterielEquipmentDao {

  def getAll(): Seq[Equipment]

  def getAllAuthorize(contributorCode: Double, login: String): Seq[Equipment]

  def getAllByEvent(id: Int, date: DateTime): Seq[EquipmentWithMaterielsOutput]

  def get(id: Int): Option[Equipment]

  /**
   * getBySerialNumber is overloaded: this form takes only the serial number, while the later form
   * also takes a type code.
   */
  def getBySerialNumber(noserie: String): Option[Equipment]

  def getWithMateriels(id: Int): Option[EquipmentWithMaterielsOutput]

  def getEquipmentsWithType(typeCode: Int): Seq[Equipment]

  def create(equipmentWhitMateriels: EquipmentWithMaterielsInput, login: Option[String], date: Option[DateTime]): (Int, Int)

  def insertEquipmentDetail(materiels: EquipmentMaterielDetailInput): Int

  def insertEquipmentDetailWC(materiel: EquipmentMaterielDetailInput)(implicit c: Connection): Int

  def deleteEquipmentDetailsByType(id: Int, labelType: String): Int

  def deleteEquipmentDetailsByTypeWC(id: Int, labelType: String)(implicit c: Connection): Int

  /**
   * Receives both the current EquipmentWithMaterielsOutput and the incoming
   * EquipmentWithMaterielsInput, so old and new materiel lists are available side by side. id
   * names the equipment being changed.
   */
  def update(equipment: EquipmentWithMaterielsOutput, materiels: EquipmentWithMaterielsInput, id: Int, login: Option[String], date: Option[DateTime]): Int

  def updateCentralAssociated(equipmentOld: EquipmentWithMaterielsOutput,
                              equipmentNew: EquipmentWithMaterielsInput, date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit

  def updateSensorAssociated(equipmentOld: EquipmentWithMaterielsOutput, equipmentNew: EquipmentWithMaterielsInput,
                             date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit

  def updateSimAssociated(equipmentOld: EquipmentWithMaterielsOutput, equipmentNew: EquipmentWithMaterielsInput,
                          date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit

  def updateVariousMaterielAssociated(equipmentOld: EquipmentWithMaterielsOutput,
                                      equipmentNew: EquipmentWithMaterielsInput, date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit

  def updateTelecomAssociated(equipmentOld: EquipmentWithMaterielsOutput, equipmentNew: EquipmentWithMaterielsInput,
                              date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit

  def updatePowerSupplyAssociated(equipmentOld: EquipmentWithMaterielsOutput,
                                  equipmentNew: EquipmentWithMaterielsInput, date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit

  def delete(id: Int): Int

  /**
   * createWC takes the whole EquipmentWithMaterielsInput, while createEquipmentWC takes only an
   * EquipmentInput. Both return a pair of Ints and run on the caller's Connection.
   */
  def createWC(equipmentWhitMateriels: EquipmentWithMaterielsInput, login: Option[String], date: Option[DateTime])(implicit c: Connection): (Int, Int)

  def createEquipmentWC(equipment: EquipmentInput, login: Option[String], date: Option[DateTime])(implicit c: Connection): (Int, Int)

  def getBySerialNumber(noserie: String, typ: Int): Option[Equipment]

  /**
   * Returns a Seq of Ints alongside one Int, unlike the create methods, which return a pair of
   * Ints.
   */
  def duplicateEquipment(equipmentWithMateriel: EquipmentWithMaterielsOutput, nb: Int,
                         login: Option[String], date: Option[DateTime]): (Seq[Int], Int)
}
