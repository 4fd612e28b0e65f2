/*
 * Turns a database row with mid, iid and optional update user and time into a case class, with a
 * JSON format and a reader for a bare id.
 */
package fr.belrabex.daeau.territory.matrix.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json._

case class MatricesIndicateurs(
  mid: Int,
  iid: Int,
  usermaj: Option[String] = None,
  datemaj: Option[DateTime] = None)

object MatricesIndicateurs {
  /**
   * The usermaj and datemaj columns are read as Option, so a SQL NULL gives None rather than a
   * failure.
   */
  def parse = get[Int]("mid") ~
    get[Int]("iid") ~
    get[Option[String]]("usermaj") ~
    get[Option[DateTime]]("datemaj") map {
    case mid ~ iid ~ usermaj ~ datemaj =>
      MatricesIndicateurs(mid, iid, usermaj, datemaj)
  }

  implicit val writeMatriceIndicateur: Format[MatricesIndicateurs] = Jsonx.formatCaseClass[MatricesIndicateurs]
  /**
   * Reads only the "id" field, so {"id": 5} yields 5.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

}
