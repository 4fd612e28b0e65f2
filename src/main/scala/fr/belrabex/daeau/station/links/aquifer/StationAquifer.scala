/*
 * Pairs a station with an aquifer record, converting it to and from JSON and building it from a
 * database row by column position.
 */
package fr.belrabex.daeau.station.links.aquifer

import ai.x.play.json.Jsonx
import anorm.{~, RowParser, SqlParser}
import play.api.libs.json.Format

case class StationAquifer(
    idStation: Int,
    aquiferCode: Option[Int],
    order: Option[Int],
    depth: Option[Double],
    comment: Option[String]
)

object StationAquifer {
  implicit val format: Format[StationAquifer] = Jsonx.formatCaseClass[StationAquifer]
  implicit val parser: RowParser[StationAquifer] = {
    // Columns are read by 1-based position, so the query's column order must match the field
    // order; only the first column cannot be NULL, while the other four map NULL to None.
    SqlParser.get[Int](1) ~
      SqlParser.get[Option[Int]](2) ~
      SqlParser.get[Option[Int]](3) ~
      SqlParser.get[Option[Double]](4) ~
      SqlParser.get[Option[String]](5) map {
      case idStation ~ aquiferCode ~ order ~ depth ~ comment =>
        StationAquifer(idStation, aquiferCode, order, depth, comment)
    }
  }
}
