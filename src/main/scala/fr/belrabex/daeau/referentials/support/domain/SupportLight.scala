/*
 * Models a support as a code plus an optional name, readable from JSON and from SQL rows through
 * an Anorm parser.
 */
package fr.belrabex.daeau.referentials.support.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.Format

case class SupportLight(code: String,
                        name: Option[String] = None)

object SupportLight {
  implicit val format: Format[SupportLight] = Jsonx.formatCaseClass[SupportLight]
  // columns are read by position: 1 = code, 2 = name
  implicit val parser: RowParser[SupportLight] = get[String](1) ~ get[Option[String]](2) map {
    // A NULL name column gives None.
    case code ~ name => SupportLight(code, name)
  }
}
