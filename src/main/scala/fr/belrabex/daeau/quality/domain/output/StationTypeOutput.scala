/*
 * Holds a station type's numeric code and label, and turns them into JSON through an implicit
 * Writes.
 */
package fr.belrabex.daeau.quality.domain.output

import ai.x.play.json.Jsonx
import play.api.libs.json.Writes

case class StationTypeOutput(code: Double,
                             libelle: String)

object StationTypeOutput{
  /**
   * Derived from the case class, so renaming a field changes the JSON output.
   */
  implicit val stationTypeOutputWrites: Writes[StationTypeOutput] = Jsonx.formatCaseClass[StationTypeOutput]
  def toStationTypeOutput(code: Double, libelle: String): StationTypeOutput = {
    StationTypeOutput(code, libelle)
  }
}
