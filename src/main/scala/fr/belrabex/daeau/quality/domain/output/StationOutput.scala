/*
 * Converts qualitometers, piezometers and hydrometric stations into one JSON-writable shape keyed
 * by a numeric code, with a type number telling the source apart and optional coordinates.
 */
package fr.belrabex.daeau.quality.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.hydrometry.model.HydroStation
import fr.belrabex.daeau.piezometry.model.Piezometer
import fr.belrabex.daeau.quality.model.Qualitometer
import play.api.libs.json._

case class StationOutput(
  code: Double,
  typeStation: Int,
  x: Option[Double],
  y: Option[Double],
  projection: Option[Double]
)

object StationOutput {

	/**
	 * Derived from the case class fields, so renaming a field changes its JSON key.
	 */
	implicit val stationOutputWrites: Writes[StationOutput] = Jsonx.formatCaseClass[StationOutput]

  def toStationOutput(qualitometer: Qualitometer): StationOutput = {
    // Type numbers used here are 3 for qualitometer, 1 for piezometer and 4 for hydrometric
    // station, and coordinates are left unset.
    StationOutput(qualitometer.id, 3, None, None, None)
  }

  def toStationOutput(piezometer: Piezometer): StationOutput = {
    StationOutput(piezometer.id, 1, None, None, None)
  }

  def toStationOutput(hydrologicalStation: HydroStation): StationOutput = {
    StationOutput(hydrologicalStation.id, 4, None, None, None)
  }

  // all arguments version
  def toStationOutput(id: Double, stationType: Int,
    x: Option[Double], y: Option[Double], projection: Option[Double]): StationOutput =
    StationOutput(id, stationType, x, y, projection)

  // Optional arguments version
  def toStationOutput(id: Double, stationType: Int): StationOutput =
    StationOutput(id, stationType, None, None, None)
}
