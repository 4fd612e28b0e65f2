/*
 * Holds a station's staff-safety record and converts it both ways: the Anorm parser builds it from
 * four positional SQL columns, and the Jsonx format reads and writes it as JSON.
 */
package fr.belrabex.daeau.installation.links.staffSafety

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class StaffSafety (
  idStation         : Long,
  code              : Option[Long],
  isIntegrated      : Option[Boolean],
  comment           : Option[String]
)

object StaffSafety {
  // columns are read by position: 1 = idStation, 2 = code, 3 = isIntegrated, 4 = comment
  implicit val parser: RowParser[StaffSafety] = {
    // Only column 1 is required; NULLs in columns 2 to 4 become None.
    SqlParser.get[Long](1) ~
    SqlParser.get[Option[Long]](2) ~
    SqlParser.get[Option[Boolean]](3) ~
    SqlParser.get[Option[String]](4) map {
      case idStation ~ code ~ isIntegrated ~ comment   =>
        StaffSafety(idStation, code, isIntegrated, comment)
    }
  }
  implicit val accessibilitesWrites: Format[StaffSafety] = Jsonx.formatCaseClass[StaffSafety]
}
