/*
 * Reads a pumping station's equipment record from a database row by column position and supplies a
 * JSON format for it, so rows fetched with Anorm can be sent or received as JSON.
 */
package fr.belrabex.daeau.installation.links.pumping.equipments

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class PumpingEquipments(idStation: Long, turbidimeter: Option[Boolean],
                             chlorineResidualAnalyzer: Option[Boolean], flowMeasure: Option[Long])

object PumpingEquipments {
  implicit val parser: RowParser[PumpingEquipments] = {
    // Columns are read by 1-based position, so the query must select the station id first, then
    // the two optional flags, then the flow measure; NULL in columns 2–4 becomes None.
    SqlParser.get[Long](1) ~
      SqlParser.get[Option[Boolean]](2) ~
      SqlParser.get[Option[Boolean]](3) ~
      SqlParser.get[Option[Long]](4) map {
      case idStation ~ turbidimeter ~ chlorineResidualAnalyzer ~ flowMeasure =>
        PumpingEquipments(idStation, turbidimeter, chlorineResidualAnalyzer, flowMeasure)
    }
  }
  implicit val writer: Format[PumpingEquipments] = Jsonx.formatCaseClass[PumpingEquipments]
}
