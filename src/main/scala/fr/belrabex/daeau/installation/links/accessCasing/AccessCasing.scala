/*
 * Holds one station's access casing record, which the Anorm parser builds from a SQL row and the
 * derived Format turns into or out of JSON.
 */
package fr.belrabex.daeau.installation.links.accessCasing

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class AccessCasing(
  idStation: Long,
  lockedAccess: Option[Boolean],
  differentsKeysAccess: Option[Boolean],
  closeType: Option[Long],
  description: Option[String],
  closingBrand: Option[String],
  closingModel: Option[String]
)

object AccessCasing {
  // Columns are read by position
  implicit val parser: RowParser[AccessCasing] = {
    // The query's select list must keep this column order, and Option columns yield None for SQL
    // NULL.
    get[Long](1) ~
    get[Option[Boolean]](2) ~
    get[Option[Boolean]](3) ~
    get[Option[Long]](4) ~
    get[Option[String]](5) ~
    get[Option[String]](6) ~
    get[Option[String]](7) map {
      case idStation~lockedAccess~differentsKeysAccess~closeType~description~closingBrand~closingModel =>
        AccessCasing(idStation, lockedAccess, differentsKeysAccess, closeType, description, closingBrand, closingModel)
    }
  }

  /**
   * Despite its name, this Format both reads and writes JSON, keyed by the case class field names.
   */
  implicit val  accessibilitesWrites: Format[AccessCasing] = Jsonx.formatCaseClass[AccessCasing]
}
