/*
 * Converts station-to-hydrological-entity link records between SQL rows, through an Anorm row
 * parser, and JSON, through a Play format.
 */
package fr.belrabex.daeau.station.links.hydroEntity

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class StationHydroEntity(idStation : Int, hydrologicalEntity : Option[Int],
                              startDate : Option[DateTime], endDate : Option[DateTime],
                              qualityAssociation : Option[Int], contributor : Option[Int],
                              comment : Option[String])

object StationHydroEntity{
  // Columns are read by position (1-based), not by name
  implicit val parser: RowParser[StationHydroEntity] = {
    // Column 1 must hold a non-NULL integer or the row fails to parse, while NULLs in columns 2 to
    // 7 become None.
    get[Int](1) ~
      get[Option[Int]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[DateTime]](4)~
      get[Option[Int]](5) ~
      get[Option[Int]](6) ~
      get[Option[String]](7) map {
      case idStation ~ hydrologicalEntity ~ startDate ~ endDate ~ qualityAssociation ~
        contributor ~ comment =>
        StationHydroEntity(idStation, hydrologicalEntity, startDate, endDate, qualityAssociation,
          contributor, comment)
    }
  }

  /**
   * Jsonx derives the format from the case class fields, so JSON keys match the field names.
   */
  implicit val format: Format[StationHydroEntity] = Jsonx.formatCaseClass[StationHydroEntity]

}
