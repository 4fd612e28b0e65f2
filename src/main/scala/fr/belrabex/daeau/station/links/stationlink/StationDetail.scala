/*
 * Holds one station row, read from an Anorm result and converted to and from Play JSON through
 * implicits.
 */
package fr.belrabex.daeau.station.links.stationlink

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}

case class StationDetail (
                         id: Int,
                         code: String,
                         name: Option[String],
                         x: Option[Double],
                         y: Option[Double],
                         projection: Option[Double],
                         city: Option[String]
                        )

object StationDetail {
  /**
   * Columns are read by position from 1, so queries must select id, code, name, x, y, projection
   * and city in that order; a NULL in the last five gives None.
   */
  implicit val parser: RowParser[StationDetail] = {
    import anorm.SqlParser._

    (
      get[Int](1) ~
        get[String](2) ~
        get[Option[String]](3) ~
        get[Option[Double]](4) ~
        get[Option[Double]](5) ~
        get[Option[Double]](6) ~
        get[Option[String]](7) map {
        case id ~ code ~ name ~ x ~ y ~ projection ~ city =>
          StationDetail(id, code, name, x, y, projection, city)
      }
      )
  }

  /**
   * JSON keys are the case class field names.
   */
  implicit val format = Jsonx.formatCaseClass[StationDetail]
}
