/*
 * Models a drilling record with all fields optional, converted to and from JSON and read from SQL
 * rows.
 */
package fr.belrabex.daeau.installation.model.borehole

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.json.Writes._
import play.api.libs.functional.syntax._

case class Drilling(idStation: Option[Int], order: Option[Int], diameter: Option[Double],
                    depth: Option[Double], comment: Option[String])

object Drilling {
  implicit val drillingFormat: Format[Drilling] = Jsonx.formatCaseClass[Drilling]

  val parser: RowParser[Drilling] = {
    // Reading each column as Option turns SQL NULL into None instead of failing the row.
    get[Option[Int]]("codeinstallation") ~
      get[Option[Int]]("numeroordre") ~
      get[Option[Double]]("diametre") ~
      get[Option[Double]]("profondeur") ~
      get[Option[String]]("commentaireanalyse") map {
      // Values unpack left to right, so column order must match constructor argument order.
      case idStation ~ order ~ diameter ~ depth ~ comment =>
        Drilling(idStation, order, diameter, depth, comment)
    }
  }
}
