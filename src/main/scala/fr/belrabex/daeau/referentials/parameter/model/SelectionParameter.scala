/*
 * Describes one selection parameter row with every field optional, read from a SQL result by anorm
 * and converted to and from JSON by play-json.
 */
package fr.belrabex.daeau.referentials.parameter.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.Format

case class SelectionParameter (
                                codeSelection: Option[String],
                                num: Option[Int],
                                parameter: Option[String],
                                unit: Option[String],
                                listType: Option[Double]
                              )

object SelectionParameter {
  // Columns are read by position, not by name
  implicit val parser: RowParser[SelectionParameter] = {
    // Anorm counts positions from 1, so the query must return these five columns first and in
    // field order; a SQL NULL in any of them becomes None.
    get[Option[String]](1) ~
      get[Option[Int]](2) ~
      get[Option[String]](3) ~
      get[Option[String]](4) ~
      get[Option[Double]](5)
  } map {
    case codeSelection ~ num ~ parameter ~ unit ~ listType =>
      SelectionParameter(codeSelection, num, parameter, unit, listType)
  }
  implicit val format: Format[SelectionParameter] = Jsonx.formatCaseClass[SelectionParameter]
}
