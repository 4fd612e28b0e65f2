/*
 * Models a parameter choice that Play JSON can read and write through a derived format, and that
 * Anorm can build from a SQL row with the implicit row parser.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import play.api.libs.json.Format
import anorm.{RowParser, ~}
import anorm.SqlParser.get

case class ParameterSelection(code: String, name: String, listType: Double, parentCode: Option[String], default: Option[String])

object ParameterSelection {
  implicit val format: Format[ParameterSelection] = Jsonx.formatCaseClass[ParameterSelection]
  implicit val parser: RowParser[ParameterSelection] = {
    // The column names differ from the field names, so renaming a field or column needs this
    // mapping updated. A NULL codeparent or defaut becomes None, while a NULL in the other three
    // columns fails the row.
    get[String]("code") ~
      get[String]("nom") ~
      get[Double]("typeliste") ~
      get[Option[String]]("codeparent") ~
      get[Option[String]]("defaut") map {
      case code ~ name ~ listType ~ parentCode ~ default =>
        ParameterSelection(code, name, listType, parentCode, default)
    }
  }
}
