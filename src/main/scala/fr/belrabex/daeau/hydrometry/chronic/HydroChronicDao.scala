package fr.belrabex.daeau.hydrometry.chronic

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.domain.SPIMeasure
import fr.belrabex.daeau.piezometry.model.measure.DataTypeStatistics
import org.joda.time.DateTime

import scala.util.Try

/**
 * Guice injects AnormHydroChronicDao wherever this trait is requested, unless another module binds
 * it explicitly.
 */
@ImplementedBy(classOf[AnormHydroChronicDao])
trait HydroChronicDao {

  /**
   * Omitted startDate, endDate and validOnly default to None.
   */
  def getMeasures(id: Int, dataType: Int, startDate: Option[DateTime] = None,
                  endDate: Option[DateTime] = None, validOnly: Option[Boolean] = None): Seq[HydroChronicMeasure]

  def getMeasuresWC(id: Int, dataType: Int, startDate: Option[DateTime] = None,
                    endDate: Option[DateTime] = None, validOnly: Option[Boolean] = None)(implicit c: Connection): Seq[HydroChronicMeasure]

  def getAllTypes(id: Int, startDate: Option[DateTime] = None, endDate:
  Option[DateTime] = None, validOnly: Option[Boolean] = None): Seq[HydroChronicMeasure]

  def getAllTypesWC(id: Int, startDate: Option[DateTime] = None, endDate:
  Option[DateTime] = None, validOnly: Option[Boolean] = None)(implicit c: Connection): Seq[HydroChronicMeasure]

  /**
   * dataType defaults to 4 when omitted, so callers that want another type must pass it
   * explicitly.
   */
  def getLastMeasureDate(id: Int, dataType : Int = 4): Option[org.joda.time.DateTime]

  def getLastMeasure(id: Int, dataType : Int = 4): Option[HydroChronicMeasure]

  /**
   * Get stats for measures type on a specific station
   * @param id station id
   * @return a sequence of measure type
   */
  def getMeasuresStats(id: Int): Seq[DataTypeStatistics]

  /**
    * Update and insert measures in a Hydrological station
    * @param measures measures to update or insert
    * @param user performing the update or the insert
    * @return (insertion number, updated number)
    */
  def updateMeasures(measures: Seq[HydroChronicMeasureInput], user: String): (Int, Int)

  /**
   * There is no variant without a Connection here, so callers must supply the implicit Connection
   * themselves.
   */
  def updateMeasure(measure: HydroChronicMeasureInput, user: String)(implicit c: Connection): Int

  def insertMeasure(measure: HydroChronicMeasureInput, user: String)(implicit c: Connection): Int

  def deleteMeasures(measures: Seq[HydroChronicMeasureInput]): Int

  /**
   * resetMeasures takes a user but purgeMeasures does not, although both take the same station,
   * range and type arguments.
   */
  def resetMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int, user:
  String): Int

  def purgeMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int): Int

  def getDeletedMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int,
                         user: String)(implicit c: Connection) : Seq[HydroChronicMeasure]

  /**
   * validOnly defaults to Some(true) here, while getMeasures and getAllTypes default it to None.
   */
  def getMinMaxFromEnveloppe(id: Int, date: DateTime, typeId: Int,
                             validOnly: Option[Boolean] = Some(true)): Option[(Double, Double)]

  def getMinMaxFromEnveloppeWC(id: Int, date: DateTime, typeId: Int,
                               validOnly: Option[Boolean] = Some(true))(implicit c: Connection): Option[(Double, Double)]

  /**
   * Get all SPI calculation for each month on a specific time series
   * @param id station id
   * @param maxDate end date for calculation
   * @param nbYearsHistoRequired number of year historic needed for calculation
   * @param typeId measure type
   * @param validOnly only validated measures
   * @param nbDaysWithoutMeasuresMax maximum number of days without measures
   * @return a try of sequence of SPIMeasure
   */
  def getAllMonthAverages(id: Int, maxDate: Option[DateTime] = None, nbYearsHistoRequired: Int = 10,
                          typeId: Int, validOnly: Option[Boolean] = Some(true), nbDaysWithoutMeasuresMax: Int = 30): Try[Seq[SPIMeasure]]
}
