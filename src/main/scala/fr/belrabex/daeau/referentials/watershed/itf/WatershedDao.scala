/*
 * Declares the watershed data-access contract: lookups by numeric id or string code, a count,
 * create, update, purge, replace and delete, and a synchronisation entry that takes lists of
 * WaterShedSandre and SsWaterShedSandre records. Both record types have update and insert in forms
 * that take an implicit java.sql.Connection, so several writes can share one connection the caller
 * holds open.
 */
package fr.belrabex.daeau.referentials.watershed.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.watershed.anorms.AnormWatershedDao
import fr.belrabex.daeau.referentials.watershed.model.{SsWaterShedSandre, WaterShedSandre, Watershed}

/**
 * Guice injects AnormWatershedDao wherever this trait is requested, unless another binding
 * overrides it.
 */
@ImplementedBy(classOf[AnormWatershedDao])
trait WatershedDao {

  def get(id: Double): Option[Watershed] // Get a watershed using its id

  def getAll(): Seq[Watershed] // Get all watershed

  def getCount(): Int // Get count of watershed

  def update(watershed: Watershed): Int // Update a watershed

  def create(watershed: Watershed): Option[Long] // Create a watershed

  def purge(): Int

  def replace(code: Double, newCode: Double): Int

  def delete(code: Double): Int

  def getCountDelete(code: Double): Int

  def synchro(listwatershed: Seq[WaterShedSandre], listSswatershed: Seq[SsWaterShedSandre], insertandupdate: Boolean): (Int, Int)

  /**
   * These overloads are chosen by argument type, so WaterShedSandre and SsWaterShedSandre each get
   * their own update and insert.
   */
  def updateWithConnection(wm: WaterShedSandre)(implicit c: Connection):Int

  def insertWithConnection(wm: WaterShedSandre)(implicit c: Connection):(Int, Int)

  def updateWithConnection(wm: SsWaterShedSandre)(implicit c: Connection):Int

  def insertWithConnection(wm: SsWaterShedSandre)(implicit c: Connection):(Int, Int)

  def update(wm: WaterShedSandre): Int

  def insert(wm: WaterShedSandre): (Int, Int)

  def getbyCode(id:String): Option[Watershed]

}
