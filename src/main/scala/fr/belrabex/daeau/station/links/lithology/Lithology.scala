/*
 * Models one station's lithology entry, built from SQL result rows by the Anorm row parser and
 * converted to and from JSON by the Jsonx-derived format.
 */
package fr.belrabex.daeau.station.links.lithology

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

case class Lithology(
    idStation:Int,
    lithologyCode: Option[Int],
    order: Option[Int],
    thickness: Option[Double],
    comment: Option[String]
)

object Lithology {
  // Columns are read by position: station id, lithology code, order, thickness, comment
  implicit val parser : RowParser[Lithology] =
    // Only the station id is read as a plain Int; a SQL null in columns 2 to 5 becomes None
    // instead of making the row fail to parse.
    get[Int](1) ~ get[Option[Int]](2) ~ get[Option[Int]](3) ~ get[Option[Double]](4) ~ get[Option[String]](5) map {
      case idStation ~ lithologyCode ~ order ~ thickness ~ comment =>
        Lithology(idStation, lithologyCode, order, thickness, comment)
    }

  implicit val format: Format[Lithology] = Jsonx.formatCaseClass[Lithology]
}
