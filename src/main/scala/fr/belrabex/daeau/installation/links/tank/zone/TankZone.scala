/*
 * Turns a tank zone row from an Anorm query into a TankZone, matching columns by position, and
 * gives Play JSON a format to read and write the same fields.
 */
package fr.belrabex.daeau.installation.links.tank.zone

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

object TankZone {

  // columns are read by position: id station, code, state code, comment
  implicit val parser: RowParser[TankZone] = {
    // Column 1 must hold a non-null value, while SQL NULL in columns 2 to 4 becomes None.
    SqlParser.get[Long](1) ~
      SqlParser.get[Option[Long]](2) ~
      SqlParser.get[Option[Long]](3) ~
      SqlParser.get[Option[String]](4) map {
      case idStation ~ code ~ stateCode ~ comment =>
        TankZone(idStation, code, stateCode, comment)
    }
  }

  implicit val writer: Format[TankZone] = Jsonx.formatCaseClass[TankZone]

}

case class TankZone(idStation: Long,
                 code: Option[Long],
                 stateCode: Option[Long],
                 comment: Option[String])
