/*
 * Declares the materiel permission and existence checks as Boolean queries on users, admins,
 * stations, equipment, references and serial numbers. Some checks take the caller's JDBC
 * Connection implicitly and others take none, so only the former can run on a connection the
 * caller already holds.
 */
package fr.belrabex.daeau.materiel.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.AnormAuthorizationMaterielDao

@ImplementedBy(classOf[AnormAuthorizationMaterielDao])
trait AuthorizationMaterielDao {
  def checkUser(login: String, contributorCode: Int)(implicit c: Connection): Boolean
  def checkAdmin(login: String)(implicit c: Connection): Boolean
  def checkStation(tableSituationName: String, idName: String, id: Int, login: String)(implicit c: Connection): Boolean
  def checkEquipment(idName: String, id: Int)(implicit c: Connection): Boolean
  def checkMateriel(materielId: Int, contributorCode: Option[Int], login: String, tableName: String, idName: String, idEquipName: String) : Boolean
  /**
   * This overload of checkEquipment takes no Connection and adds an optional contributor code and
   * a login.
   */
  def checkEquipment(equipmentId: Int, contributorCode: Option[Int], login: String): Boolean
  /**
   * id defaults to None, so callers may leave it out.
   */
  def checkMaterielReference(tableName: String, tableSituationName: String, idName: String, idEquipmentName: String, ref: String, id: Option[Int] = None)
                            (implicit c: Connection) : Boolean
  def checkReferenceEquipment(ref: String, id: Option[Int] = None)(implicit c: Connection): Boolean
  def checkReference(ref: String, matType: Int, id: Option[Int] = None): Boolean
  def isEquipment(materialType: String, id: Int): Boolean
  def isSerialNumberExist(serialNumber: String): Boolean
  def isEquipmentSerialNumberExist(serialNumber: String, id: Int): Boolean
}
