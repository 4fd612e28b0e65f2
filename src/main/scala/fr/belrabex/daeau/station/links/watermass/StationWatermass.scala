/*
 * Converts a link between a station and a watermass from an SQL row, through the anorm row parser,
 * and to and from JSON, through the derived Play format.
 */
package fr.belrabex.daeau.station.links.watermass

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * When idStation is left out in code it defaults to 0; the row parser always passes the column
 * value instead.
 */
case class StationWatermass(idStation : Double = 0,
                            watermassCode : String,
                            watermassType : Option[Double],
                            startDate : Option[DateTime],
                            endDate : Option[DateTime])

object StationWatermass {
  // Columns are read by position: 1 id_station, 2 watermass_code, 3 watermass_type, 4 start_date, 5 end_date
  val parser: RowParser[StationWatermass] = {
    get[Double](1) ~
      get[String](2) ~
      get[Option[Double]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[DateTime]](5) map {
      // Nulls in columns 3 to 5 become None, while a null in column 1 or 2 makes the row fail to
      // parse.
      case idStation ~ watermassCode~ watermassType ~ startDate ~ endDate =>
        StationWatermass(idStation, watermassCode, watermassType, startDate, endDate)
    }
  }

  implicit val format: Format[StationWatermass] = Jsonx.formatCaseClass[StationWatermass]
}
