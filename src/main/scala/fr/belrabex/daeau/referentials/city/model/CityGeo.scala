/*
 * Models a city with its codes, postal codes, optional population, surface and GeoJSON point
 * center, and supplies Play JSON formats for one city and for a sequence.
 */
package fr.belrabex.daeau.referentials.city.model

import ai.x.play.json.Jsonx
import play.api.libs.json.{Format, Reads}
import play.extras.geojson.Point
import play.extras.geojson.LngLat

case class CityGeo (code: String,
                    name: String,
                    regionCode: String,
                    departmentCode: String,
                    postalCodes: Seq[String],
                    population: Option[Int],
                    surface: Double,
                    center: Point[LngLat]
                   )

object CityGeo {
  /**
   * Despite its name, this Format both reads and writes.
   */
  implicit val writes: Format[CityGeo] = Jsonx.formatCaseClass[CityGeo]
  /**
   * Reuses that Format to decode each element of a JSON array.
   */
  implicit val reads: Reads[Seq[CityGeo]] = Reads.seq(writes)
}
