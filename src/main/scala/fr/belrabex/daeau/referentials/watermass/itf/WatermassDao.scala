package fr.belrabex.daeau.referentials.watermass.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.watermass.anorms.AnormWatermassDao
import fr.belrabex.daeau.referentials.watermass.domain.{WaterMassSandre, WatermassInput}
import fr.belrabex.daeau.referentials.watermass.model.{Watermass, WatermassLight}

/**
 * Guice binds this trait to AnormWatermassDao unless a module binds it otherwise, so injecting
 * WatermassDao yields the Anorm implementation. createWC, createWatermassesWC,
 * updateWithConnection and insertWithConnection run on the caller's implicit Connection, so
 * several calls can share one connection. Their counterparts without that parameter take no
 * connection from the caller. update is overloaded, and the argument type (Watermass or
 * WaterMassSandre) picks which form runs.
 */
@ImplementedBy(classOf[AnormWatermassDao])
trait WatermassDao {

  /**
   * @return all watermass
   */
  def getAll(): Seq[Watermass]

  /**
   * @param code
   * @return Watermass corresponding to id
   */
  def get(code: String): Option[Watermass]

  /**
   * @return all WatermassLight
   */
  def getAllLight(): Seq[WatermassLight]

  /**
   * @return count all the waters
   */
  def getCount(): Int

  /**
   * @param watermass watermass to update
   * @return 1 if succeed
   */
  def update(watermass: Watermass): Int

  /**
   * @return Int 1 if success
   */
  def purge(): Int

  /**
   *
   * @param code
   * @param newCode
   * @return Int 1 if success
   */
  def replace(code: String, newCode: String): Int

  /**
   *
   * @param code
   * @return Int 1 if success
   */
  def delete(code: String): Int

  /**
   *
   * @param code
   * @return Int the number of deleted rows
   */
  def getCountDelete(code: String): Int

  /**
   * Create a watermass
   * @param watermass watermass to create
   * @return the id of the watermass created
   */
  def create(watermass: WatermassInput): (String, Int)

  /**
   * Create a watermass with an existing connection
   * @param watermass watermass to create
   * @return the id of the watermass created
   */
  def createWC(watermass: WatermassInput)(implicit c: Connection): (String, Int)

  /**
    * Create multiple watermasses
    * @param watermasses list of watermass
    * @return recordName
    */
  def createWatermasses(watermasses: Seq[Watermass]): Seq[String]

  /**
    * Create multiple watermasses with an existing connection
    * @param watermasses list of watermasses
    * @return recordName
    */
  def createWatermassesWC(watermasses: Seq[Watermass])(implicit c: Connection): Seq[String]

  /**
    * Synchronise the watermasses list
    * @param listwatermass
    * @param insertandupdate
    * @return
    */
  def synchro(listwatermass:Seq[WaterMassSandre], insertandupdate: Boolean):(Int,Int)

  /**
    * Update a wtaermass with an existing connection
    * @param wm
    * @param c
    * @return int : 1 if succeed
    */
  def updateWithConnection(wm: WaterMassSandre)(implicit c: Connection):Int

  /**
    * Insert a wtaermass with an existing connection
    * @param wm
    * @param c
    * @return int : 1 if succeed
    */
  def insertWithConnection(wm: WaterMassSandre)(implicit c: Connection):(Int,Int)

  /**
    * Update one waterMass
    * @param wm
    * @return
    */
  def update(wm: WaterMassSandre):Int

  /**
    * Insert a waterMass
    * @param wm
    * @return
    */
  def insert(wm: WaterMassSandre):(Int,Int)
}
