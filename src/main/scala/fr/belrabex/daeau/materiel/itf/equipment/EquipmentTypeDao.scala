/*
 * Declares the data-access contract for equipment types. Types are read either plain, as
 * EquipmentType, or together with their associated types, as EquipmentTypeOutput. Update, create
 * and close calls record the acting user as a String. The Connection-taking methods let these
 * writes join a connection the caller already holds.
 */
package fr.belrabex.daeau.materiel.itf.equipment

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.domain.Input.EquipmentTypeInput
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentType
import fr.belrabex.daeau.materiel.domain.output.EquipmentTypeOutput

@ImplementedBy(classOf[fr.belrabex.daeau.materiel.anorms.equipment.AnormEquipmentTypeDao])
trait EquipmentTypeDao {
  /** Getters **/
  def getEquipmentTypes(): Seq[EquipmentType]
  def getEquipmentType(typeId: Int): Option[EquipmentType]
  def getEquipmentTypesWithAssociatedTypes(): Seq[EquipmentTypeOutput]
  def getEquipmentTypeWithAssociatedTypes(typeId: Int): Option[EquipmentTypeOutput]

  /** Update methods **/
  def updateEquipmentType(materielType: EquipmentType, user: String): Int
  def updateWithAssociatedType(id: Int, equipmentType: EquipmentTypeInput, user: String): Int

  /** Create methods **/
  def createEquipmentType(materielType: EquipmentType, user: String): (Int, Int)
  def createWithAssociatedType(equipmentType: EquipmentTypeInput, user: String): (Int, Int)
  /**
   * Unlike the other writes, this one exists only in an implicit-Connection form and takes no user
   * argument.
   */
  def createAssociatedType(idEquipmentType: Int, matType: String, idType: Int)(implicit c: Connection): Int

  /** Delete methods **/
  def deleteEquipmentType(materielId: Int): Int
  def closeType(typeId: Int, user: String): Int

  def createEquipmentTypeWC(materielType: EquipmentType, user: String)(implicit c: Connection): (Int, Int)

  /**
   * fournisseur is an Option, so the name lookup can be made with or without it.
   */
  def findByName(name: String, fournisseur: Option[Int]): Option[Int]
}
