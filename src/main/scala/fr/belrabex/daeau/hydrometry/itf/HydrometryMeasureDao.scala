package fr.belrabex.daeau.hydrometry.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.hydrometry.anroms.AnormHydrometryMeasureDao
import fr.belrabex.daeau.hydrometry.domain.input.HydrologicalStationMeasureInput
import fr.belrabex.daeau.hydrometry.model.{HydrologicalMeasure, HydrologicalMeasureData, HydrologicalSituation}
import fr.belrabex.daeau.station.model.MeasureDate
import org.joda.time.DateTime

/**
 * Guice injects AnormHydrometryMeasureDao wherever this trait is requested, unless another module
 * binds it explicitly.
 */
@ImplementedBy(classOf[AnormHydrometryMeasureDao])
trait HydrometryMeasureDao {

  /**
   * Looks stations up by code rather than by id. Omitted startDate and endDate default to None.
   */
  def getBruteMeasures(hydroCode: String, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None): Seq[HydrologicalMeasure]

  /**
   * endDate and nbDays have no defaults, unlike the Option-dated getters in this trait.
   */
  def getRawMeasuresSituation(hydroIds: Seq[Int], endDate: DateTime, nbDays: Int, dataType: Int): Seq[HydrologicalSituation]

  /**
   * dataType here is a String defaulting to "valeur", unlike the Int dataType that the other
   * methods of this trait take.
   */
  def getLastMeasureDate(id: Int, dataType: String = "valeur"): Option[MeasureDate]

  /** Update and insert hydrological typed measures
    *
    * @param id        station id
    * @param dataType  data type id
    * @param measure   measures to insert or update into the station
    * @return a couple of integer who correspond to (number insert, number update)
    */
  def updateHydrologicalTypedMeasures(id: Int, dataType: Int, measure: Seq[HydrologicalStationMeasureInput]): (Int, Int)

  /**
    * insert a typed hydrological measure
    *
    * @param  measure measure to insert
    * @param  tableName table name
    * @param  columnName column name
    * @return number of inserted lines
    */
  def insertHydrologicalTypedMeasure(measure: HydrologicalStationMeasureInput, tableName: String, columnName: String)(implicit c: Connection): Int

  /**
    * update a typed measure
    *
    * @param measure measure to update
    * @param tableName table to update
    * @param columnName column name
    * @return number of updated lines
    */
  def updatePiezometerTypedMeasure(measure: HydrologicalStationMeasureInput, tableName: String, columnName: String)(implicit c: Connection): Int

  /** get measures from a station id and a data type
    *
    * @param id station id
    * @param dataType data type id
    * @param startDate start date
    * @param endDate end date
    * @return a sequence of HydrologicalMeasureData
    */
  def getHydrologicalMeasuresFromType(id: Int, dataType: Int, startDate: Option[DateTime] = None,
                                      endDate: Option[DateTime] = None): Seq[HydrologicalMeasureData]
}
