/*
 * Reads a station id and an optional contributor id from a SQL row into KeyPossessor with Anorm,
 * and gives it a Play JSON Format.
 */
package fr.belrabex.daeau.installation.links.keyPossessor

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import play.api.libs.json.Format

case class KeyPossessor(
  idStation: Long,
  contributor: Option[Long]
)

object KeyPossessor {
  // Columns are read by position: 1 = station id, 2 = contributor id
  implicit val parser: RowParser[KeyPossessor] = {
      get[Long](1) ~
      get[Option[Long]](2) map {
      case idStation ~ contributor =>
        KeyPossessor(idStation, contributor)
    }
  }

  implicit val accessibilitesWrites : Format[KeyPossessor] = Jsonx.formatCaseClass[KeyPossessor]
}
