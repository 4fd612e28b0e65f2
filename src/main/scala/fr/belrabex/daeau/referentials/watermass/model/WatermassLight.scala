/*
 * Reduced watermass record with a derived JSON format and an Anorm row parser that builds it from
 * query results.
 */
package fr.belrabex.daeau.referentials.watermass.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class WatermassLight(
  id: String,
  code: Option[String],
  name: Option[String])

object WatermassLight {
  implicit val format: Format[WatermassLight] = Jsonx.formatCaseClass[WatermassLight]
  implicit val parser: RowParser[WatermassLight] = {
    // Reads columns by position, so the query must select id, code and name in that order.
    get[String](1) ~
      get[Option[String]](2) ~
      get[Option[String]](3) map {
      case id ~ code ~ name =>
        WatermassLight(id, code, name)
    }
  }
}
