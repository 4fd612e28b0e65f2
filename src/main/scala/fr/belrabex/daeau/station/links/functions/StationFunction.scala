/*
 * Holds one dated function entry for a station, readable from a SQL result row through the anorm
 * parser and convertible to and from JSON through the Play format.
 */
package fr.belrabex.daeau.station.links.functions

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import org.joda.time.DateTime
import anorm._
import play.api.libs.json.Format

case class StationFunction (
  idStation          : Double,
  startDate          : Option[DateTime],
  endDate            : Option[DateTime],
  functionCode       : Option[Double],
  description        : Option[String])

object StationFunction {
  // columns are read by position, not by name
  implicit val parser : RowParser[StationFunction] = {
    // Positions are 1-based, so column 1 is idStation; it is not optional, so a null there fails
    // the row parse.
    get[Double](1) ~
      get[Option[DateTime]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[Double]](4) ~
      get[Option[String]](5) map  {
      case idStation ~ startDate ~ endDate ~ functionCode ~ description =>
        StationFunction(idStation, startDate: Option[DateTime], endDate: Option[DateTime],
          functionCode, description)
    }
  }

  /**
   * Derives JSON reads and writes from the case class fields.
   */
  implicit val format: Format[StationFunction] = Jsonx.formatCaseClass[StationFunction]

}
