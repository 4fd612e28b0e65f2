/*
 * Models a station's link to a network over an optional date range, read from SQL rows by an
 * implicit Anorm parser and converted to and from JSON by an implicit Play format.
 */
package fr.belrabex.daeau.station.links.network

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime
import play.api.libs.json.Format

case class StationNetwork(idStation : Int, idNetwork : Option[Int],
                          startDate : Option[DateTime], endDate : Option[DateTime])

object StationNetwork{
  // columns are read by position: id_station, id_network, start_date, end_date
  implicit val parser: RowParser[StationNetwork] = {
    // Anorm column positions start at 1; the Option types turn NULL network or date columns into
    // None, while a NULL id_station makes the row fail to parse.
    get[Int](1) ~
      get[Option[Int]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[DateTime]](4) map {
      case idStation ~ idNetwork ~ startDate ~ endDate =>
        StationNetwork(idStation, idNetwork, startDate, endDate)
    }
  }
  implicit val format: Format[StationNetwork] = Jsonx.formatCaseClass[StationNetwork]
}
