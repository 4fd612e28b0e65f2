/*
 * Carries one station's chart landmark readings by id, each optional, with a JSON format for both
 * directions.
 */
package fr.belrabex.daeau.station.links.landmark

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class StationChartLandmarks(id: Int, lastlandmark: Option[Double], groundRefAlti: Option[Double])

object StationChartLandmarks {
  /**
   * Built from the case class fields, so JSON keys match the field names, for example
   * lastlandmark.
   */
  implicit val format: Format[StationChartLandmarks] = Jsonx.formatCaseClass[StationChartLandmarks]
}
