/*
 * Declares read, create, update, delete and close operations on VariousMaterielType records, with
 * the write and close methods taking a user string; Guice defaults to AnormVariousMaterielTypeDao.
 */
package fr.belrabex.daeau.materiel.itf.variousMateriel

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.variousMateriel.AnormVariousMaterielTypeDao
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMaterielType

@ImplementedBy(classOf[AnormVariousMaterielTypeDao])
trait VariousMaterielTypeDao {

  def getAllVariousMaterielTypes(): Seq[VariousMaterielType]

  def getVariousMaterielType(typeId: Int): Option[VariousMaterielType]

  def updateVariousMaterielType(materielType: VariousMaterielType, user: String): Int

  def createVariousMaterielType(materielType: VariousMaterielType, user: String): (Int, Int)

  def deleteVariousMaterielType(materielId: Int): Int

  def closeType(typeId: Int, user: String): Int

  /**
   * Looks up by name with an optional fournisseur, returning an Int when a match exists and None
   * otherwise.
   */
  def findByName(name: String, fournisseur: Option[Int]): Option[Int]
}
