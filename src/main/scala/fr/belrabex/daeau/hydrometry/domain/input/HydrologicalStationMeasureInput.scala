/*
 * Defines the JSON input shape of a hydrological station's measures. A Format derived with Jsonx
 * reads each measure, and two tuple Reads build on it to parse whole payloads: a station id with
 * its measures, optionally tagged with a data type.
 */
package fr.belrabex.daeau.hydrometry.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class HydrologicalStationMeasureInput(date: DateTime,
                                           hour: DateTime,
                                           value: Option[Double],
                                           measureMode: Option[Int],
                                           qualification: Option[Int],
                                           status: Option[Int],
                                           initialPoint: Option[Int],
                                           precision: Option[Double],
                                           comment: Option[String],
                                           isNew: Option[Boolean])

object HydrologicalStationMeasureInput {
  /**
   * Must stay implicit: the read[Seq[HydrologicalStationMeasureInput]] calls below resolve it from
   * scope.
   */
  implicit val hydrologicalStationMeasureInputFormat: Format[HydrologicalStationMeasureInput] =
    Jsonx.formatCaseClass[HydrologicalStationMeasureInput]

  /**
   * For {"id": 3, "measures": [...]} this yields (3, Seq(...)); a missing or non-integer id gives
   * a JsError.
   */
  val hydrologicalStationMeasureInputRead: Reads[(Int, Seq[HydrologicalStationMeasureInput])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "measures").read[Seq[HydrologicalStationMeasureInput]]
    ).tupled

  /**
   * Like the Reads above but also requires a string dataType, giving (id, dataType, measures).
   */
  val hydrologicalStationTypedMeasureInputRead: Reads[(Int, String, Seq[HydrologicalStationMeasureInput])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "dataType").read[String] and
      (JsPath \ "measures").read[Seq[HydrologicalStationMeasureInput]]
    ).tupled

}
