/*
 * Stores IAEauModel records for stations. Scheduled models and models to calculate are listed by
 * station type alone, and everything else by station id plus type. Writes carry a user string with
 * the model data. Every method has a WC twin that takes an implicit java.sql.Connection.
 */
package fr.belrabex.daeau.iaeau.dao

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.iaeau.anorms.AnormIAEauModelDao
import fr.belrabex.daeau.iaeau.model.IAEauModel

@ImplementedBy(classOf[AnormIAEauModelDao])
trait IAEauModelDao {

  /**
   * Keyed only by stationType, so results are not limited to one station.
   */
  def getModelsScheduled(stationType: String): Seq[IAEauModel]
  def getModelsScheduledWC(stationType: String)(implicit c: Connection): Seq[IAEauModel]

  def getModelsToCalculate(stationType: String): Seq[IAEauModel]
  def getModelsToCalculateWC(stationType: String)(implicit c: Connection): Seq[IAEauModel]

  def getModels(idStation: Int, stationType: String): Seq[IAEauModel]
  def getModelsWC(idStation: Int, stationType: String)(implicit c: Connection): Seq[IAEauModel]

  /**
   * Takes a whole Seq for one station, while update and insert each handle a single model.
   */
  def setModels(idStation: Int, stationType: String, models: Seq[IAEauModel], user: String): Int
  def setModelsWC(idStation: Int, stationType: String, models: Seq[IAEauModel], user: String)(implicit c: Connection): Int

  def update(idStation: Int, stationType: String, model: IAEauModel, user: String): Int
  def updateWC(idStation: Int, stationType: String, model: IAEauModel, user: String)(implicit c: Connection): Int

  def insert(idStation: Int, stationType: String, model: IAEauModel, user: String): Int
  def insertWC(idStation: Int, stationType: String, model: IAEauModel, user: String)(implicit c: Connection): Int
}
