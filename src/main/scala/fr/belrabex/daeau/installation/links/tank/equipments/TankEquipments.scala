/*
 * Holds the tank equipment values for one station; the implicit parser builds it from a SQL row
 * and the implicit format reads and writes it as JSON.
 */
package fr.belrabex.daeau.installation.links.tank.equipments

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class TankEquipments(idStation : Long,
                          typeDetectionLevel: Option[Long],
                          distributionFlowMeasurement: Option[Long])

object TankEquipments {
  /**
   * Columns are read by position, so the query must select the station id first; SQL nulls in the
   * two later columns become None.
   */
  implicit val parser: RowParser[TankEquipments] = {
    (SqlParser.get[Long](1) ~
      SqlParser.get[Option[Long]](2) ~
      SqlParser.get[Option[Long]](3)) map {
      case idStation ~ typeDetectionLevel ~ distributionFlowMeasurement =>
        TankEquipments(idStation, typeDetectionLevel, distributionFlowMeasurement)
    }
  }

  implicit val writer: Format[TankEquipments] = Jsonx.formatCaseClass[TankEquipments]
}
