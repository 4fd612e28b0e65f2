/*
 * Compact station record with two implicit converters: a JSON format, and a row parser that fills
 * it from SQL results by column position.
 */
package fr.belrabex.daeau.station.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class StationLight(id: Int,
                        stationType: String,
                        code: Option[String],
                        name: Option[String] = None,
                        townCode: Option[String] = None,
                        city: Option[String] = None,
                        x: Option[Double] = None,
                        y: Option[Double] = None,
                        projection: Option[Int] = None)

object StationLight {
  implicit val format: Format[StationLight] = Jsonx.formatCaseClass[StationLight]
  implicit val parser: RowParser[StationLight] = {
    // Columns are read by 1-based position, not by name, so the query must select them in field
    // order; a NULL in the first two columns fails the row.
    SqlParser.get[Int](1) ~
    SqlParser.get[String](2) ~
    SqlParser.get[Option[String]](3) ~
    SqlParser.get[Option[String]](4) ~
    SqlParser.get[Option[String]](5) ~
    SqlParser.get[Option[String]](6) ~
    SqlParser.get[Option[Double]](7) ~
    SqlParser.get[Option[Double]](8) ~
    SqlParser.get[Option[Int]](9) map {
      // Unpacks the chained pairs in the same order as the columns.
      case id ~ stationType ~ code ~ name ~ townCode ~ city ~ x ~ y ~ projection => StationLight(id, stationType, code, name, townCode, city, x, y, projection)
    }
  }
}
