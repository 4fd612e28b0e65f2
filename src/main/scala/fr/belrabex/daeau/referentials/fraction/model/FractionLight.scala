/*
 * Holds a code with an optional name, plus the implicit JSON format and Anorm row parser that
 * build it from the first two result columns.
 */
package fr.belrabex.daeau.referentials.fraction.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.Format

case class FractionLight(code: String,
                         name: Option[String] = None)

object FractionLight {
  implicit val format: Format[FractionLight] = Jsonx.formatCaseClass[FractionLight]

  implicit val parser: RowParser[FractionLight] = {
    // Columns are read by 1-based position, so the query must return the code first and a possibly
    // null name second, which becomes None.
    get[String](1) ~ get[Option[String]](2) map {
      case code ~ name => new FractionLight(code, name)
    }
  }
}
