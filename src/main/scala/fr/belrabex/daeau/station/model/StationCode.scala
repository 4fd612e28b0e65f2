/*
 * Holds a station's id, code and optional name, with a JSON format and a parser for SQL result
 * rows.
 */
package fr.belrabex.daeau.station.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get

case class StationCode(id: Int, code: String, name: Option[String])
object StationCode {
  implicit val format = Jsonx.formatCaseClass[StationCode]

  implicit val parser: RowParser[StationCode] = {
    // Reads columns by one-based position, so queries must select id, code and name in that order.
    get[Int](1) ~
      get[String](2) ~
      get[Option[String]](3) map {
      case id ~ code ~ name => StationCode(id, code, name)
    }
  }
}
