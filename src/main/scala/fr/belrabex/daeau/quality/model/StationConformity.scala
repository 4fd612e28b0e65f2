/*
 * Turns a database result row into a StationConformity with an Anorm row parser that reads three
 * named columns.
 */
package fr.belrabex.daeau.quality.model

import anorm.{RowParser, ~}
import anorm.SqlParser.get

case class StationConformity(id: Double, code: String, name: Option[String])

object StationConformity {
  val parser: RowParser[StationConformity] = {
    get[Double]("codequalitometre") ~
      get[String]("codebss") ~
      get[Option[String]]("nom") map {
      case id ~ code ~ name =>
        StationConformity(id, code, name)
    }
  }
}
