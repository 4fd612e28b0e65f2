/*
 * Models a contributor's name, SIRET and SANDRE code, each optional, read from a database row by
 * the Anorm parser and written to JSON by the Play Writes.
 */
package fr.belrabex.daeau.contributor.domain

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.functional.syntax._
import play.api.libs.json.{Writes, __}

case class ContributorEDILABO (name: Option[String],
                       siret: Option[String],
                       sandreCode: Option[String])

object ContributorEDILABO {
  implicit val parser: RowParser[ContributorEDILABO] = {
      get[Option[String]]("nom") ~
      get[Option[String]]("siret") ~
      get[Option[String]]("codesandre") map {
      case name ~ siret ~ sandreCode => ContributorEDILABO(name, siret, sandreCode)
    }
  }

  /**
   * Fields that are None are left out of the JSON object instead of being written as null.
   */
  implicit val contributorEdilaboWrites: Writes[ContributorEDILABO] = (
    (__ \ "name").writeNullable[String] and
      (__ \ "siret").writeNullable[String] and
      (__ \ "sandreCode").writeNullable[String]
    )(unlift(ContributorEDILABO.unapply))
}
