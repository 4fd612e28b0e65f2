package fr.belrabex.daeau.piezometry.model.situation

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Last measures for a piezometer
 * @param piezometerId id of the piezometer
 * @param startDate start date of the piezo
 * @param lastMeasureDate last measure date
 * @param lastMeasureHour last measure hour
 * @param min min value
 * @param max max value
 * @param value mean value
 * @param measuresCount number of values
 * @param allMeasuresCount number of all values with null or invalid values
 * @param threshold threshold reached
 * @param thresholdColor color of the threshold reached
 * @param lastMeasuresDates dates of the last available measures
 */
case class PiezometerSituation(
  piezometerId : Int,
  startDate: Option[DateTime],
  lastMeasureDate: DateTime,
  lastMeasureHour: DateTime,
  min: Option[Double],
  max: Option[Double],
  value: Option[Double],
  measuresCount: Int,
  allMeasuresCount: Int,
  threshold : Option[String] = None,
  thresholdColor : Option[Double] = None,
  lastMeasuresDates : Seq[DateTime] = Seq()
) {

  /**
   * The measure counts and statistics are copied from s, but the last measure date and hour come
   * from maxDate and maxHour.
   */
  def this(s: PiezometerSituationMeasures, maxDate: DateTime, maxHour: DateTime, threshold: Option[String],
           color: Option[Double], lastMeasuresDates: Seq[DateTime]) =
    this(
      s.piezometerId,
      s.startDate,
      maxDate,
      maxHour,
      s.min,
      s.max,
      s.value,
      s.measuresCount,
      s.allMeasuresCount,
      threshold,
      color,
      lastMeasuresDates
    )
}

object PiezometerSituation {

  /**
   * Reads (date, nbDays, user, piezometerIds) in that order. Any missing key makes the whole read
   * a JsError.
   */
  val situationRead = (
    (JsPath \ "date").read[Long] and
      (JsPath \ "nbDays").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "piezometerIds").read[Seq[Int]]
    ).tupled

  /**
   * Same tuple as situationRead with a required dataType appended as the fifth element. A body
   * without dataType fails validation.
   */
  val situationTypeRead = (
    (JsPath \ "date").read[Long] and
      (JsPath \ "nbDays").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "piezometerIds").read[Seq[Int]] and
      (JsPath \ "dataType").read[String]
    ).tupled

  import ai.x.play.json.Jsonx

  /**
   * JSON keys follow the case class parameter names.
   */
  implicit val situationFormat = Jsonx.formatCaseClass[PiezometerSituation]
}
