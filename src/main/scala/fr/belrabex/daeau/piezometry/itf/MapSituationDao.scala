/*
 * Declares storage for map situations, and Guice binds it to AnormMapSituationDao through
 * @ImplementedBy unless another binding is given. Every method takes a stationType string along
 * with the map id or situation it acts on. setProgressWC and updateWC take an implicit Connection
 * supplied by the caller.
 */
package fr.belrabex.daeau.piezometry.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.anorms.AnormMapSituationDao
import fr.belrabex.daeau.piezometry.model.mapSituation.{MapSituation, MapSituationTable}
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormMapSituationDao])
trait MapSituationDao {

  def getAll(stationType : String) : Seq[MapSituationTable]

  def getWaiting(stationType : String) : Seq[MapSituation]

  def getScheduled(stationType : String) : Seq[MapSituation]

  def launch(stationType : String, mapId : Int) : Int

  def setProgressWC(stationType : String, mapId : Int, progress : Double)(implicit c : Connection) : Int

  /**
   * launch defaults to false here and on updateWC and create, so a call that only edits a
   * situation can leave it out.
   */
  def update(stationType : String, s : MapSituation, launch : Boolean = false) : Int

  def updateWC(stationType : String, s : MapSituation, launch : Boolean = false)(implicit c : Connection) : Int

  def create(stationType : String, s : MapSituation, launch : Boolean = false) : Int

  def delete(stationType : String, s : MapSituation) : Int

  def getMapResultsDates(stationType : String, mapId : Int, month : Option[DateTime]) : Seq[DateTime]
}
