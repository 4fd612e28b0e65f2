/*
 * Maps a station's location between SQL rows and JSON, with an implicit Anorm row parser and Play
 * JSON format on the case class.
 */
package fr.belrabex.daeau.station.links.locations

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.Format

case class StationLocation(idStation: Double,
                           projection: Option[Double],
                           x: Option[Double],
                           y: Option[Double],
                           z: Option[Double],
                           precision: Option[Double])

object StationLocation {
  /**
   * Columns are read by position 1 to 6, so queries must select them in field order; only the id
   * column must be non-null, since NULLs in the others become None.
   */
  implicit val parser: RowParser[StationLocation] = get[Double](1) ~ get[Option[Double]](2) ~ get[Option[Double]](3) ~ get[Option[Double]](4) ~ get[Option[Double]](5) ~ get[Option[Double]](6) map { case idStation ~ projection ~ x ~ y ~ z ~ precision => StationLocation(idStation, projection, x, y, z, precision) }
  /**
   * JSON keys are the case class field names.
   */
  implicit val format: Format[StationLocation] = Jsonx.formatCaseClass[StationLocation]
}
