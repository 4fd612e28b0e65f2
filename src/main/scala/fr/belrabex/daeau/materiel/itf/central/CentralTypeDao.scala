/*
 * Reads, creates, updates, deletes and closes central types, with writes taking the acting user
 * and a light creation from a name alone. Guice binds the trait to AnormCentralTypeDao.
 */
package fr.belrabex.daeau.materiel.itf.central

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.central.AnormCentralTypeDao
import fr.belrabex.daeau.materiel.domain.model.central.CentralType

@ImplementedBy(classOf[AnormCentralTypeDao])
trait CentralTypeDao {

  def getAllCentralTypes(): Seq[CentralType]

  def getCentralTypes(): Seq[CentralType]

  def getCentralType(typeId: Int): Option[CentralType]

  def updateCentralType(materielType: CentralType, user: String): Int

  def createCentralType(materielType: CentralType, user: String): (Int, Int)

  def deleteCentralType(materielId: Int): Int

  def closeType(typeId: Int, user: String): Int

  def createCentralTypeLigth(name: String, user: String): (Int, Int)

  /**
   * fournisseur is an Option[Int] here, whereas MatModemsTypeDao.findByName requires a Long.
   */
  def findByName(name: String, fournisseur: Option[Int]): Option[Int]
}
