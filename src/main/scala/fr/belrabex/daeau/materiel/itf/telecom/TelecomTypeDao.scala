/*
 * Declares read, write and close operations on TelecomType records, with update, create and
 * closeType taking a user string; Guice binds it to AnormTelecomTypeDao by default.
 */
package fr.belrabex.daeau.materiel.itf.telecom

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.telecom.AnormTelecomTypeDao
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomType

@ImplementedBy(classOf[AnormTelecomTypeDao])
trait TelecomTypeDao {

  def getAllTelecomTypes(): Seq[TelecomType]

  def getTelecomTypes(): Seq[TelecomType]

  def getTelecomType(typeId: Int): Option[TelecomType]

  def updateTelecomType(materielType: TelecomType, user: String): Int

  def createTelecomType(materielType: TelecomType, user: String): (Int, Int)

  def deleteTelecomType(materielId: Int): Int

  def closeType(typeId: Int, user: String): Int

  def existByName(name: String):Boolean

  /**
   * Unlike existByName, takes an optional fournisseur and returns an Option[Int] rather than a
   * Boolean.
   */
  def findByName(name: String, fournisseur: Option[Int]): Option[Int]
}
