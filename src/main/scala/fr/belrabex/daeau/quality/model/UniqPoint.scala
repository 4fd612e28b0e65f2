/*
 * Holds an optional identifier and name that an Anorm parser reads from database rows and a Jsonx
 * format reads and writes as JSON.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

case class UniqPoint(identifiant: Option[String],
                     name: Option[String])

object UniqPoint {
  implicit val format: Format[UniqPoint] = Jsonx.formatCaseClassUseDefaults[UniqPoint]
  implicit val parser: RowParser[UniqPoint] = {
    get[Option[String]]("identifiant") ~
      get[Option[String]]("nom") map {
      case identifiant ~ name =>
        UniqPoint(identifiant, name)
    }
  }
}
