/*
 * Declares access to piezometer measures, bound by Guice to AnormPiezometerMeasureDao. Reads take
 * one id or a list of ids, a data type and an optional date window. Max, typed, sample and raw
 * measures are written through batch methods over a Seq, each paired with single-row update and
 * insert methods that take an implicit Connection. Most optional filters default to None.
 * validOnly defaults to Some(true) on the last-date, envelope and month-average queries, and to
 * None on the by-type queries.
 */
package fr.belrabex.daeau.piezometry.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.anorms.AnormPiezometerMeasureDao
import fr.belrabex.daeau.piezometry.domain.input.{PiezometerChronicMeasureInput, PiezometerMeasureInput, PiezometerSampleInput}
import fr.belrabex.daeau.piezometry.domain.SPIMeasure
import fr.belrabex.daeau.piezometry.model.measure._
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.model.MeasureDate
import org.joda.time.DateTime

import scala.util.Try

@ImplementedBy(classOf[AnormPiezometerMeasureDao])
trait PiezometerMeasureDao {

  /**
   * Both date bounds default to None, so only id is required.
   */
  def getAllPiezometerMeasure(id : Int, startDate : Option[DateTime] = None, endDate : Option[DateTime] = None) : Seq[PiezometerChronicMeasure]

  def getAllPiezometerMinMeasure(id : Int, startDate : Option[DateTime] = None, endDate : Option[DateTime] = None) : Seq[PiezometerChronicMeasure]

  def getPiezometerBruteMeasures(id : Int, startDate : Option[DateTime] = None, endDate : Option[DateTime] = None) : Seq[PiezometerChronicRawMeasure]

  def getPiezometerBruteMeasuresWC(id : Int, startDate : Option[DateTime] = None, endDate : Option[DateTime] = None)(implicit c : Connection) : Seq[PiezometerChronicRawMeasure]

  /**
   * Returns a Try, so a failure can come back as a Failure value. typeId has no default but
   * follows maxDate and nbYearsHistoRequired, which do. A call that skips those two must therefore
   * pass typeId by name, for example getAllMonthAverages(5, typeId = 1).
   */
  def getAllMonthAverages(id : Int, maxDate : Option[DateTime] = None, nbYearsHistoRequired : Int = 10, typeId : Int, validOnly : Option[Boolean] = Some(true), nbDaysWithoutMeasuresMax : Int = 30, usePredict : Option[Boolean] = None, modelId: Option[Int] = None) : Try[Seq[SPIMeasure]]

  def getLastMeasureDate(id : Int) : Option[DateTime]

  def getLastValue(id : Int, typeId : Int, maxDate: Option[DateTime] = None) : Option[Double]

  def getLastValueWC(id : Int, typeId : Int, maxDate: Option[DateTime] = None)(implicit c : Connection) : Option[Double]

  /**
   * Returns a Map from id to date, so an id in ids is not guaranteed an entry. validOnly defaults
   * to Some(true) here.
   */
  def getLastDates(ids: Seq[Int], typeId : Int, maxDate : Option[DateTime] = None, validOnly: Option[Boolean] = Some(true)) : Map[Int, DateTime]

  def getLastDatesWC(ids: Seq[Int], typeId : Int, maxDate : Option[DateTime] = None, validOnly: Option[Boolean] = Some(true))(implicit c : Connection) : Map[Int, DateTime]

  /**
   * The two Doubles come back in one Option, so a caller gets both bounds or neither.
   */
  def getMinMaxFromEnveloppe(id : Int, date : DateTime, typeId : Int, validOnly : Option[Boolean] = Some(true)) : Option[(Double, Double)]

  def getMinMaxFromEnveloppeWC(id : Int, date : DateTime, typeId : Int, validOnly : Option[Boolean] = Some(true))(implicit c : Connection) : Option[(Double, Double)]

  def getLastDefinedMeasureDate(id: Int): Option[MeasureDate]

  def getPiezometryDataTypes() : Seq[PiezometryDataType]

  def updateMeasuresLandmarksAndRefAltis(stationId: Int): Int

  def updateMeasuresLandmarksAndRefAltisWC(stationId: Int)(implicit c : Connection): Int

  /**
    * Update max measures
    * @return 1. #updated
    *         2. #inserted
    */
  def updatePiezometerMaxMeasures(bssCode: String, measures : Seq[PiezometerMeasureInput]) : (Int, Int)

  /**
   * Works on a caller-given tableName inside the caller's Connection. The batch
   * updatePiezometerMaxMeasures is keyed by bssCode instead.
   */
  def updatePiezometerMaxMeasure(tableName: String, measure : PiezometerMeasureInput)(implicit c : Connection) : Int

  def insertPiezometerMaxMeasure(tableName: String, measure : PiezometerMeasureInput)(implicit c : Connection) : Int

  /**
   * Returns a single Int, while the matching batch update returns an (updated, inserted) pair.
   */
  def deletePiezometerMaxMeasures(bssCode: String, measures : Seq[PiezometerMeasureInput]) : Int

  def getPiezometerMeasuresFromType(id: Int, dataType: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None, validOnly : Option[Boolean] = None): Seq[PiezometerChronicRawMeasure]

  def getPiezometerMeasuresFromTypeWC(id: Int, dataType: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None, validOnly : Option[Boolean] = None)(implicit c : Connection): Seq[PiezometerChronicRawMeasure]

  /**
   * This is the multi-id form of getPiezometerMeasuresFromType and has the same defaults, with
   * validOnly set to None.
   */
  def getPiezometersMeasuresFromType(ids: Seq[Int], dataType: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None, validOnly : Option[Boolean] = None): Seq[PiezometerChronicRawMeasure]

  def getPiezometersMeasuresFromTypeWC(ids: Seq[Int], dataType: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None, validOnly : Option[Boolean] = None)(implicit c : Connection): Seq[PiezometerChronicRawMeasure]

  /**
    * Update typed measures
    * @return 1. #updated
    *         2. #inserted
    */
  def updatePiezometerTypedMeasures(measures: Seq[PiezometerChronicMeasureInput], user: String) : (Int, Int)

  def updatePiezometerTypedMeasure(measure: PiezometerChronicMeasureInput, user: String)(implicit c : Connection) : Int

  /**
   * landmarksAltis defaults to None. When given, it is a pair of Landmark and AltimetrySystem
   * sequences, which updatePiezometerTypedMeasure does not accept.
   */
  def insertPiezometerTypedMeasure(measure: PiezometerChronicMeasureInput, user: String, landmarksAltis: Option[(Seq[Landmark], Seq[AltimetrySystem])] = None)(implicit c : Connection) : Int

  def deletePiezometerTypedMeasures(measures: Seq[PiezometerChronicMeasureInput]) : Int

  /**
   * Takes a user, whereas purgePiezometerAllMeasures takes the same id, start, end and dataType
   * without one.
   */
  def resetPiezometerTypedMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int, user: String): Int

  def purgePiezometerAllMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int): Int

  /**
   * Takes the same id, window, dataType and user as resetPiezometerTypedMeasures, but needs the
   * caller's implicit Connection.
   */
  def getDeletedMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int, user: String)
                        (implicit c : Connection): Seq[PiezometerChronicRawMeasure]

  /**
    * Update sample measures
    * @return 1. #updated
    *         2. #inserted
    */
  def updatePiezometerSampleMeasures(bssCode: String, measures : Seq[PiezometerSampleInput]) : (Int, Int)

  /**
   * Single-row form of the sample batch. Like the max-measure pair, it is addressed by tableName
   * rather than bssCode.
   */
  def updatePiezometerSampleMeasure(tableName: String, measure : PiezometerSampleInput)(implicit c : Connection) : Int

  def insertPiezometerSampleMeasure(tableName: String, measure : PiezometerSampleInput)(implicit c : Connection) : Int

  def deletePiezometerSampleMeasures(bssCode: String, measures : Seq[PiezometerSampleInput]) : Int

  /**
    * Update raw measures
    * @return 1. #updated
    *         2. #inserted
    */
  def updatePiezometerRawMeasures(measures: Seq[PiezometerChronicMeasureInput], user: String) : (Int, Int)

  /**
   * Unlike the max and sample single-row writes, the raw single-row writes take a user and no
   * tableName.
   */
  def updatePiezometerRawMeasure(measure: PiezometerChronicMeasureInput, user: String)(implicit c : Connection) : Int

  def insertPiezometerRawMeasure(measure: PiezometerChronicMeasureInput, user: String)(implicit c : Connection) : Int

  /**
   * Adds a start and end window to the measures and user, and returns an (Int, Int) pair like the
   * batch updates. No comment fixes what each element counts here.
   */
  def replacePiezometerRawMeasures(measures: Seq[PiezometerChronicMeasureInput], start: DateTime, end: DateTime, user: String): (Int, Int)

  def getPiezometerMeasureStats(id : Int) : Seq[DataTypeStatistics]

  /**
   * This overload, taking one id, returns Option[DateTime].
   */
  def searchBadStatusAndQualification(id: Int) : Option[DateTime]
  /**
   * This overload returns a Seq of (id, date) pairs rather than a Map, so the type itself does not
   * stop an id from appearing more than once.
   */
  def searchBadStatusAndQualification(ids: Seq[Int]) : Seq[(Int, DateTime)]

  /**
   * Returns an Option, so a piezometer and dataType with no average come back as None rather than
   * a number.
   */
  def getAnnualAverage(id : Int, dataType : Int) : Option[Double]

}
