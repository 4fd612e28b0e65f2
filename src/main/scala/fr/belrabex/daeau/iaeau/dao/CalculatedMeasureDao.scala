/*
 * Declares storage for calculated measures and indicators of a station: reading the latest
 * model-measure date, measure series and indicators by station, indicator id, type id or date, and
 * writing measures per model and indicators singly or in batches. Each operation comes in two
 * forms. The plain form takes no connection. The WC form adds an implicit java.sql.Connection, so
 * callers can chain several calls on one connection they already hold. Every method also takes a
 * stationType alongside its ids.
 */
package fr.belrabex.daeau.iaeau.dao

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.iaeau.anorms.AnormCalculatedMeasureDao
import fr.belrabex.daeau.iaeau.model.{CalculatedMeasure, GenericIndicator}
import org.joda.time.DateTime

/**
 * When no explicit binding is configured, Guice injects AnormCalculatedMeasureDao for this trait.
 */
@ImplementedBy(classOf[AnormCalculatedMeasureDao])
trait CalculatedMeasureDao {

  /**
   * The result is an Option, so callers must handle the empty case. idModel, startDate and endDate
   * all default to None, so each filter can be left out.
   */
  def geMaxDateModelMeasure(idStation: Int, stationType: String, idModel: Option[Int] = None,
                            startDate: Option[DateTime] = None, endDate: Option[DateTime] = None): Option[DateTime]

  /**
   * The implicit c must be in scope, or be passed explicitly in the second argument list.
   */
  def geMaxDateModelMeasureWC(idStation: Int, stationType: String, idModel: Option[Int] = None,
                              startDate: Option[DateTime] = None, endDate: Option[DateTime] = None)(implicit c: Connection): Option[DateTime]

  def getMeasures(idStation: Int, stationType: String, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None): Seq[CalculatedMeasure]

  def getMeasuresWC(idStation: Int, stationType: String, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None)(implicit c: Connection): Seq[CalculatedMeasure]

  def getIndicators(idStation: Int, stationType: String): Seq[GenericIndicator]

  def getIndicatorsWC(idStation: Int, stationType: String)(implicit c: Connection): Seq[GenericIndicator]

  /**
   * Yields at most one indicator, unlike getIndicators, which returns a Seq for the station.
   */
  def getIndicator(idStation: Int, idIndicator: Int, stationType: String, date: Option[DateTime] = None): Option[GenericIndicator]

  def getIndicatorWC(idStation: Int, idIndicator: Int, stationType: String, date: Option[DateTime] = None)(implicit c: Connection): Option[GenericIndicator]

  /**
   * No station id is taken, so one call can return indicators from several stations that share the
   * indicator id and type.
   */
  def getAllIndicators(idIndicator: Int, stationType: String, maxDate: Option[DateTime] = None): Seq[GenericIndicator]

  def getAllIndicatorsWC(idIndicator: Int, stationType: String, maxDate: Option[DateTime] = None)(implicit c: Connection): Seq[GenericIndicator]

  /**
   * typeId has no default even though it follows the defaulted date, so it is always required. To
   * skip date, a caller must name it, e.g. getIndicatorsWithIds(Seq(1, 2), 3, t, typeId =
   * Some(4)).
   */
  def getIndicatorsWithIds(idsStation: Seq[Int], idIndicator: Int, stationType: String, date: Option[DateTime] = None,
                           typeId: Option[Int])
  : Seq[GenericIndicator]

  def getIndicatorsWithIdsWC(idsStation: Seq[Int], idIndicator: Int, stationType: String, date: Option[DateTime] = None,
                             typeId: Option[Int])(implicit c: Connection)
  : Seq[GenericIndicator]

  /**
   * Here typeId is a required Int rather than an Option. date and creationDate default to None.
   */
  def getIndicatorsWithTypeId(idIndicator: Int, typeId: Int, stationType: String, date: Option[DateTime] = None,
                              creationDate: Option[DateTime] = None)
  : Seq[GenericIndicator]

  def getIndicatorsWithTypeIdWC(idIndicator: Int, typeId: Int, stationType: String, date: Option[DateTime] = None,
                                creationDate: Option[DateTime] = None)(implicit c: Connection)
  : Seq[GenericIndicator]

  def getLastIndicators(idStation: Int, stationType: String, maxDate: Option[DateTime] = None): Seq[GenericIndicator]

  def getLastIndicatorsWC(idStation: Int, stationType: String, maxDate: Option[DateTime] = None)(implicit c: Connection): Seq[GenericIndicator]

  /**
   * deletePrevious defaults to false, so callers who omit it never request deletion.
   */
  def setIndicatorsWithTypeId(idIndicator: Int, typeId: Int, stationType: String, indicators: Seq[GenericIndicator],
                              deletePrevious: Boolean = false)
  : Int

  def setIndicatorsWithTypeIdWC(idIndicator: Int, typeId: Int, stationType: String, indicators: Seq[GenericIndicator],
                                deletePrevious: Boolean = false)(implicit c: Connection)
  : Int

  def setMeasures(idStation: Int, idModel: Int, stationType: String, measures: Seq[CalculatedMeasure]): Int

  def setMeasuresWC(idStation: Int, idModel: Int, stationType: String, measures: Seq[CalculatedMeasure])(implicit c: Connection): Int

  /**
   * Same parameter list as setIndicatorAtDate, and the two differ only by name. The caller must
   * choose the right one.
   */
  def setIndicator(idStation: Int, idIndicator: Int, stationType: String, indicator: GenericIndicator): Int

  def setIndicatorWC(idStation: Int, idIndicator: Int, stationType: String, indicator: GenericIndicator)(implicit c: Connection): Int

  def setIndicators(idStation: Int, idIndicator: Int, stationType: String, indicators: Seq[GenericIndicator]): Int

  def setIndicatorsWC(idStation: Int, idIndicator: Int, stationType: String, indicators: Seq[GenericIndicator])(implicit c: Connection): Int

  def setIndicatorAtDate(idStation: Int, idIndicator: Int, stationType: String, indicator: GenericIndicator): Int

  def setIndicatorAtDateWC(idStation: Int, idIndicator: Int, stationType: String, indicator: GenericIndicator)(implicit c: Connection): Int

  def setIndicatorsAtDate(idStation: Int, idIndicator: Int, stationType: String, indicators: Seq[GenericIndicator]): Int

  def setIndicatorsAtDateWC(idStation: Int, idIndicator: Int, stationType: String, indicators: Seq[GenericIndicator])(implicit c: Connection): Int

}
