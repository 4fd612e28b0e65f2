/*
 * Reads, creates, updates and deletes centrals, listing them with or without equipment and
 * optionally filtered by contributor code and login. Each write has a WithConnection variant that
 * takes the caller's implicit Connection. createCentralWithLink and setCentralUpdateDateAndLogin
 * exist only in that form. Guice binds the trait to AnormCentralDao.
 */
package fr.belrabex.daeau.materiel.itf.central

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.central.AnormCentralDao
import fr.belrabex.daeau.materiel.domain.Input.{CentralInput, CentralWithChannelInput}
import fr.belrabex.daeau.materiel.domain.model.central.Central
import fr.belrabex.daeau.materiel.domain.output.CentralOutput
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormCentralDao])
trait MaterielCentralDao {

  def getAllCentrals(withEquipment: Boolean): Seq[CentralOutput]

  /**
   * This overload adds a Double contributor code and a login to the withEquipment flag.
   */
  def getAllCentrals(contributorCode: Double, login: String, withEquipment: Boolean): Seq[CentralOutput]

  def getAllCentralByEvent(stationId: Int, date: DateTime): Seq[Central]

  def getCentralsWithType(typeCode: Int): Seq[Central]

  def getCentral(id: Int): Option[CentralOutput]

  def createCentral(central: CentralInput): (Int, Int)

  def createCentralWithConnection(central: CentralInput)(implicit c: Connection): (Int, Int)

  def updateCentral(central: Central): Int

  def updateCentralWithConnection(central: Central)(implicit c: Connection): Int

  def deleteCentral(id: Int): Int

  def deleteCentralWithConnection(id: Int)(implicit c: Connection): Int

  def setCentralUpdateDateAndLogin(centralId: Int, user: String)(implicit c: Connection): Int

  def createCentralWithLink(central: CentralWithChannelInput)(implicit c: Connection): (Int, Int)

  /**
   * fournisseur is an Option, so callers may pass None.
   */
  def findBySerialNumber(num: String, fournisseur: Option[Int]): Option[Int]
}
