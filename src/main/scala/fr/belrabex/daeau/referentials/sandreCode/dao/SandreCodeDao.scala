/*
 * Declares the data-access contract for SandreCode records: listing them all, finding one by a
 * field with a label or numeric code, reading a field's referential, inserting, updating and
 * checking existence. Several operations come in pairs whose WC variant takes an implicit
 * java.sql.Connection, so the caller chooses the connection the work runs on.
 */
package fr.belrabex.daeau.referentials.sandreCode.dao

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.sandreCode.anorms.AnormSandreCodeDao
import fr.belrabex.daeau.referentials.sandreCode.model.{SandreCode, SandreCodeReferencial}

/**
 * Guice injects AnormSandreCodeDao wherever this trait is requested, unless another binding is
 * configured.
 */
@ImplementedBy(classOf[AnormSandreCodeDao])
trait SandreCodeDao  {

  def getAll(): Seq[SandreCode]

  def addSandreCode(sandreCode: SandreCode, user: Option[String] = None): Int

  def updateSandreCode(sandreCode: SandreCode, user: Option[String] = None): Int

  /**
   * Unlike addSandreCode and updateSandreCode, these referential variants require a login rather
   * than an optional user defaulting to None.
   */
  def addReferencialSandreCode(sandreCode: SandreCode, login: String): Int

  def updateReferencialSandreCode(sandreCode: SandreCode, login: String): Int

  def findByLibelle(field: String, name: String): Option[SandreCode]

  def findByCode(field: String, code: Int): Option[SandreCode]

  def findByCodeReferencial(field: String): Option[SandreCodeReferencial]

  def getSandreList(field: String): Seq[SandreCode]

  def insert(sandre : SandreCode, user: Option[String] = None): Int

  def insertWC(sandre : SandreCode, user: Option[String] = None)(implicit connection: Connection): Int

  def createSandreCode(codes: SandreCode, user: Option[String] = None) : Int

  def createSandreCodeWC(codes: SandreCode, user: Option[String] = None)(implicit connection: Connection) : Int

  def createSandreCodeFromLabel(code: SandreCode, user: Option[String] = None): Int

  def createSandreCodeFromLabelWC(code: SandreCode, user: Option[String] = None)(implicit connection: Connection): Int

  def createSandreCodeFromReference(code: SandreCode, user: Option[String] = None): Int

  def createSandreCodeFromReferenceWC(code: SandreCode, user: Option[String] = None)(implicit connection: Connection): Int

  def exist(champ: String, vale: String): Boolean
}
