/*
 * Reads a small record of two integer ids and an optional name from a database row, and gives it a
 * JSON format.
 */
package fr.belrabex.daeau.territory.matrix.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class MatricesOutputMin (
  tid                 : Int,
  mid                 : Int,
  name                : Option[String] = None
)

object MatricesOutputMin {
  def parser: RowParser[MatricesOutputMin] = {
    SqlParser.get[Int]("tid") ~
      SqlParser.get[Int]("mid") ~
      SqlParser.get[Option[String]]("nom") map {
      case tid ~ mid ~ name =>
        MatricesOutputMin(tid, mid, name)
    }
  }

  /**
   * The JSON keys follow the field names, so the name is written as name, not nom.
   */
  implicit val writeMatrices: Format[MatricesOutputMin] = Jsonx.formatAuto[MatricesOutputMin]
}
