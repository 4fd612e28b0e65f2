/*
 * Pairs a station id with an optional code, built from a SQL row by column position and serialised
 * to and from JSON.
 */
package fr.belrabex.daeau.installation.links.STEP.associatedTown

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class STEPAssociatedTown(
  idStation : Long,
  code      : Option[String]
)

object STEPAssociatedTown {
  implicit val parser: RowParser[STEPAssociatedTown] = {
    // Columns are read by 1-based position, not by name, so queries must select the id first and
    // the code second; a NULL code becomes None.
    get[Long](1) ~
    get[Option[String]](2) map {
      case idStation ~ code =>
        STEPAssociatedTown(idStation, code)
    }
  }

  implicit val writer: Format[STEPAssociatedTown] = Jsonx.formatCaseClass[STEPAssociatedTown]
}
