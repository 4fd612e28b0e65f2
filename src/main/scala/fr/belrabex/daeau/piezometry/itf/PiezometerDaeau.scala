/*
 * Declares the piezometer station repository, and Guice resolves it to AnormPiezometerDaeau
 * through @ImplementedBy. Lookups are keyed either by a bss string or by a numeric id. Many
 * methods come in pairs, where the WC form takes an implicit java.sql.Connection and so runs on a
 * connection the caller already holds. Writes that record who made them take a user string.
 */
package fr.belrabex.daeau.piezometry.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.anorms.AnormPiezometerDaeau
import fr.belrabex.daeau.piezometry.domain.{PiezometerLinks, PiezometerWithLinks}
import fr.belrabex.daeau.piezometry.model.{Piezometer, PiezometerCode, PiezometerGeo, PiezometerLight, PiezometerListSpecific, PiezometerScale}
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.model.StationLight
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormPiezometerDaeau])
trait PiezometerDaeau {
  /**
   * This overload is chosen by a String argument and find(id: Int) by an Int. Both return Option,
   * so callers must handle None.
   */
  def find(bss : String) : Option[Piezometer]

  def findWC(bss : String)(implicit c : Connection) : Option[Piezometer]

  def find(id: Int) : Option[Piezometer]

  def findWC(id: Int)(implicit c : Connection) : Option[Piezometer]

  def getWithLinks(id : Int) : Option[PiezometerWithLinks]

  def getWithLinksWC(id : Int)(implicit c : Connection) : Option[PiezometerWithLinks]

  def getWithLinks(bss : String) : Option[PiezometerWithLinks]

  def getWithLinksWC(bss : String)(implicit c : Connection) : Option[PiezometerWithLinks]

  def updateLinks(piezo : PiezometerLinks, user : String) : Int

  def updateLinksWC(piezo : PiezometerLinks, user : String)(implicit c : Connection) : Int

  /**
   * Returns Option[(Int, Double)] rather than the plain Int count that update returns, so callers
   * must unpack the pair or handle None.
   */
  def insert(piezometer : PiezometerWithLinks, user : String) : Option[(Int, Double)]

  def insertWC(piezometer : PiezometerWithLinks, user : String)(implicit c : Connection) : Option[(Int, Double)]

  def update(piezometer : PiezometerWithLinks, user : String) : Int

  def updateWC(piezometer : PiezometerWithLinks, user : String)(implicit c : Connection) : Int

  def delete(id : Int, code : String) : Int

  /**
   * Both filters default to None, so getAll() with no arguments compiles. The
   * getAll(piezometerIds: Seq[Int]) further down is a separate overload, not one of these
   * defaults.
   */
  def getAll(queryParams : Option[GetAllQueryParams] = None, allowedStation : Option[Seq[Int]] = None) : Seq[Piezometer]

  def getAllWithGeoOutput() : Seq[PiezometerGeo]

  def getAllWithGeoOutputByIds(piezometerIds : Seq[Int]) : Seq[PiezometerGeo]

  def getAllLight(queryParams : Option[GetAllQueryParams] = None, allowedStation : Option[Seq[Int]] = None) : Seq[PiezometerLight]

  def getAllLight(piezometerIds : Seq[Int]) : Seq[PiezometerLight]

  def getStationsLight(ids : Option[Seq[Int]] = None) : Seq[StationLight]

  def getPiezometerListSpecific(ids: Option[Seq[Int]] = None): Seq[PiezometerListSpecific]

  def getAllCodes(piezometerIds : Option[Seq[Int]] = None) : Seq[PiezometerCode]

  def getIds() : Seq[Int]

  def getCodesFromCity(townCode : String) : Seq[PiezometerCode]

  def getByWaterShed(waterShedCode : Double) : Seq[Piezometer]

  /**
   * Has a second overload, updateContact(idPiezo, idContact), which takes two plain ids and no
   * user. This one takes a user and an optional contact code.
   */
  def updateContact(user : String, id : Int, contactCode : Option[Int]) : Int

  def getAll(piezometerIds : Seq[Int]) : Seq[Piezometer]

  def getPiezometerIdByFileName(fileName : String) : Option[Int]

  def getInternalReference(id : Int) : Option[String]

  def getOrCreateWithCode(bss : String, name : String, user : String) : Int

  def updateLocalisation(user : String, id : Int, x : Double, y : Double, projection : Int) : Int

  /**
   * Takes two codes, bss and bssis, and findPiezoByBssOrNewBssWC takes the same pair plus the
   * caller's Connection.
   */
  def findPiezoByBssOrNewBss(bss : String, bssis : String) : Option[Piezometer]

  def findPiezoByBssOrNewBssWC(bss : String, bssis : String)(implicit c : Connection) : Option[Piezometer]

  def updateLocalisationAndAdress(id : Int,local : String, adres : String) : Int

  def updateLocalisationAndAdressWC(id : Int,local : String, adres : String)(implicit c : Connection) : Int

  def getAllOldOrNewBssCodes() : Seq[PiezometerCode]

  def updateContact(idPiezo : Int, idContact : Int) : Int

  def setNbTourneees(id : Int, nb : Int) : Int

  /**
   * Returns a Map from Int to DateTime. The signature does not promise an entry for every id in
   * idPiezos, so reading it with get is the safe choice over apply.
   */
  def getCloseDates(idPiezos : Seq[Int]) : Map[Int, DateTime]

  def getCloseDatesWC(idPiezos : Seq[Int])(implicit c : Connection) : Map[Int, DateTime]

  def getPiezometerScaleByBSS(bss: String): Option[PiezometerScale]
}
