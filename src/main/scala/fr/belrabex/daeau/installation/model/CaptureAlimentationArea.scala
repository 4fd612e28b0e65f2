/*
 * Models a capture alimentation area with JSON and Anorm row conversions for the same case class.
 */
package fr.belrabex.daeau.installation.model

import anorm.{RowParser, ~}
import ai.x.play.json.Jsonx
import anorm.SqlParser.get

case class CaptureAlimentationArea(idAAC: Long, name: Option[String], description: Option[String])

object CaptureAlimentationArea {
  implicit val format = Jsonx.formatCaseClass[CaptureAlimentationArea]

  implicit val parser: RowParser[CaptureAlimentationArea] = {
    // Columns are read by 1-based position, not name, so the query must select id, name and
    // description in that order.
    get[Long](1) ~
      get[Option[String]](2) ~
      get[Option[String]](3)
  } map {
    case id~name~description =>
      CaptureAlimentationArea(id, name, description)
  }
}
