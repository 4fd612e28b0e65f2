/*
 * Holds one link between a station and a watermass code, with an optional type, validity dates and
 * coordinates; it is built from SQL rows by the parser and converted to and from JSON by the
 * format.
 */
package fr.belrabex.daeau.station.links.watermass

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

case class StationWatermassCoordinates(idStation: Double = 0, watermassCode: String, watermassType: Option[Double],
                                       startDate: Option[DateTime],
                                       endDate: Option[DateTime], x: Option[Double] = None, y: Option[Double] = None,
                                       projection: Option[Double] = None)


object StationWatermassCoordinates {
  // columns are read by position in the result set
  val parser: RowParser[StationWatermassCoordinates] = {
    // Anorm positions start at 1, and column 1 must be non-null; columns 3 to 8 become None when
    // NULL.
    get[Double](1) ~
      get[String](2) ~
      get[Option[Double]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[DateTime]](5) ~
      get[Option[Double]](6) ~
      get[Option[Double]](7) ~
      get[Option[Double]](8) map {
      // The ~ chain nests to the left, so the pattern unpacks the values in column order.
      case idStation ~ watermassCode ~ watermassType ~ startDate ~ endDate ~ x ~ y ~ projection =>
        StationWatermassCoordinates(idStation, watermassCode, watermassType, startDate, endDate, x, y, projection)
    }
  }

  /**
   * Derives JSON reads and writes from the case class fields, so keys match the field names.
   */
  implicit val format: Format[StationWatermassCoordinates] = Jsonx.formatCaseClass[StationWatermassCoordinates]

}
