/*
 * A compact unit view that can be serialized to JSON and parsed from SQL rows by column position.
 */
package fr.belrabex.daeau.referentials.unit.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json._

case class UnitLight(code: String, name: Option[String] = None, symbol: Option[String] = None)

object UnitLight {
  implicit val format: Format[UnitLight] = Jsonx.formatCaseClass[UnitLight]

  /**
   * Anorm column indexes start at 1: column 1 must be non-null, while SQL NULL in columns 2 or 3
   * becomes None.
   */
  implicit val parser: RowParser[UnitLight] = {
    SqlParser.get[String](1) ~
      SqlParser.get[Option[String]](2) ~
      SqlParser.get[Option[String]](3) map {
      case code ~ name ~ symbol =>
        UnitLight(code, name, symbol)
    }
  }
}
