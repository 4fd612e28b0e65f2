/*
 * Holds a contributor record with an integer id and optional siret, sandre and name values, parsed
 * from SQL rows by Anorm and converted to and from JSON with Play.
 */
package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import play.api.libs.json.Format

case class ContributorCode(id: Int,
                           siret: Option[String],
                           sandre: Option[String],
                           name: Option[String])

object ContributorCode {
  // Columns are read by position: id, siret, sandre, name
  implicit val parser: RowParser[ContributorCode] = {
    get[Int](1) ~
    get[Option[String]](2) ~
    get[Option[String]](3) ~
    get[Option[String]](4) map {
      // Positions start at 1, and a NULL in columns 2 to 4 becomes None.
      case id ~ siret ~ sandre ~ name =>
        ContributorCode(id, siret, sandre, name)
    }
  }
  implicit val format: Format[ContributorCode] = Jsonx.formatCaseClass[ContributorCode]
}
