/*
 * Holds a station's integer id and string code, readable from JSON through a macro-derived format
 * or from SQL rows through an Anorm parser.
 */
package fr.belrabex.daeau.station.domain.input

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.Format

case class GenericStation(
    id : Int,
    code : String
)

object GenericStation {
  implicit val genericStationFormat: Format[GenericStation] = Jsonx.formatCaseClass[GenericStation]

  val parser: RowParser[GenericStation] = {
    // Column "codeinstallation" fills id and "identifiant" fills code.
    get[Int]("codeinstallation") ~
        get[String]("identifiant") map {
      case id ~ code =>
        GenericStation(id, code)
    }
  }
}
