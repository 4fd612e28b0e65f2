/*
 * Maps one indicator value, keyed by five integer ids, between database rows and JSON: the
 * implicit format serialises the case class, idRead and seqRead pull the "id" and "arrayValues"
 * fields out of a request body, and parse builds instances from query rows.
 */
package fr.belrabex.daeau.territory.matrix.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json._

case class MatricesIndicateursValues(mid: Int, iid: Int, zid: Int, cid: Int, mcid: Int, value: Option[Double] = None)

object MatricesIndicateursValues {

  // Written fields equal to JsNull are dropped from the output object
  implicit val writeMatriceIndicateurValue: Format[MatricesIndicateursValues] = Jsonx.formatCaseClass[MatricesIndicateursValues]

  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Each array element is decoded through the implicit format above.
   */
  val seqRead: Reads[Seq[MatricesIndicateursValues]] = (JsPath \ "arrayValues").read[Seq[MatricesIndicateursValues]]

  def parse: RowParser[MatricesIndicateursValues] = {
    SqlParser.get[Int]("mid") ~
      SqlParser.get[Int]("iid")  ~
      SqlParser.get[Int]("zid") ~
      SqlParser.get[Int]("cid") ~
      SqlParser.get[Int]("mcid") ~
        SqlParser.get[Option[Double]]("value") map {
      // The five ~ joins nest to the left, so the pattern lists the columns in the same order the
      // parsers were chained.
      case mid ~ iid ~ zid ~ cid ~ mcid ~ value =>
        MatricesIndicateursValues(mid, iid, zid, cid, mcid, value)
    }
  }
}
