/*
 * Links a station id to an optional lithology code, converting it to and from JSON and reading it
 * from SQL rows.
 */
package fr.belrabex.daeau.station.links.lithologicType

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json._

case class LithologicType (idStation: Int,
                           lithologyType: Option[Int])

object LithologicType {
  implicit val format: Format[LithologicType] = Jsonx.formatCaseClass[LithologicType]

  implicit val parser: RowParser[LithologicType] = {
    // Columns are read by 1-based position, so the query must select the station id first and the
    // nullable lithology column second.
    SqlParser.get[Int](1) ~
    SqlParser.get[Option[Int]](2) map {
      case idStation ~ lithologyType => LithologicType(idStation, lithologyType)
    }
  }
}
