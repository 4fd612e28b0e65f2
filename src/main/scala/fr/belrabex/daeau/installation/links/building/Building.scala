/*
 * Turns a five-column SQL result row into a Building, with each column optional, and supplies the
 * JSON format used to read and write Building values.
 */
package fr.belrabex.daeau.installation.links.building

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json._

case class Building(idInstallation: Option[Long],
                    buildingIndex: Option[Int],
                    buildingType: Option[Long],
                    buildingArea: Option[Double],
                    comment: Option[String])

object Building {
  // Columns are read by position
  implicit val parser = {
    // Positions 1 to 5 must line up with the query's column order, and a NULL column gives None
    // instead of failing the row.
    get[Option[Long]](1) ~
    get[Option[Int]](2) ~
    get[Option[Long]](3) ~
    get[Option[Double]](4) ~
    get[Option[String]](5) map {
      // The ~ pattern binds values in the same order as the get chain above.
      case idInstallation~buildingIndex~buildingType~buildingArea~comment =>
        Building(idInstallation, buildingIndex, buildingType, buildingArea, comment)
    }
  }

  implicit val writer: Format[Building] = Jsonx.formatCaseClass[Building]
}
