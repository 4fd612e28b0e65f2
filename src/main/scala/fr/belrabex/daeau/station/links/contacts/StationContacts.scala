/*
 * Defines a station-to-contact link record with a JSON format and an Anorm row parser that builds
 * it from the first four result columns.
 */
package fr.belrabex.daeau.station.links.contacts

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._

case class StationContacts(stationCode: Int, stationType: Int, groupCode: Option[Int] = None, contactCode: Option[Int] = None)

object StationContacts {
  implicit val format = Jsonx.formatCaseClass[StationContacts]

  /**
   * Columns are read by position, so queries must select station code, type, group and contact in
   * that order; SQL nulls in the last two become None.
   */
  implicit val parser: RowParser[StationContacts] = {
    get[Int](1) ~
      get[Int](2) ~
      get[Option[Int]](3) ~
      get[Option[Int]](4) map {
      case stationCode ~ stationType ~ groupCode ~ contactCode =>
        StationContacts(stationCode, stationType, groupCode, contactCode)
    }
  }
}
