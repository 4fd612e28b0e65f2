/*
 * Turns a database row that links a management unit to a station into a typed record, and converts
 * that record to and from JSON. The companion object provides both conversions as implicits.
 */
package fr.belrabex.daeau.referentials.managementUnits.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

object ManagementUnitStationLink {
  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[ManagementUnitStationLink] = {
    // The first three columns must hold values, because a NULL there makes the row fail to parse.
    // The last four turn SQL NULL into None.
    get[Long](1) ~
    get[Int](2) ~
    get[Long](3) ~
      get[Option[Boolean]](4) ~
      get[Option[Double]](5) ~
      get[Option[Boolean]](6) ~
      get[Option[Double]](7) map {
      case managementCode ~ stationType ~ stationId ~ real ~ coeffReal ~ previ ~ coeffPrevi =>
        ManagementUnitStationLink(managementCode, stationType, stationId, real, coeffReal, previ, coeffPrevi)
    }
  }
  /**
   * Despite its name, this is a full Format, so the same implicit both reads and writes JSON.
   */
  implicit val writes: Format[ManagementUnitStationLink] = Jsonx.formatCaseClassUseDefaults[ManagementUnitStationLink]
}

case class ManagementUnitStationLink(managementCode: Long,
                                     stationType: Int,
                                     stationId: Long,
                                     real: Option[Boolean],
                                     coeffReal: Option[Double],
                                     previ: Option[Boolean],
                                     coeffPrevi: Option[Double])
