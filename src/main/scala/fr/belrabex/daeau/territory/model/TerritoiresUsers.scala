/*
 * Maps a territory id to an optional login plus who last updated it and when, read from JSON
 * through the companion's Jsonx format and from SQL rows through an Anorm parser.
 */
package fr.belrabex.daeau.territory.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.{JsPath, Reads}

case class TerritoiresUsers(id: Int,
                            login: Option[String] = None,
                            usermaj: Option[String] = None,
                            datemaj: Option[DateTime] = None)

object TerritoiresUsers {
  implicit val writeTerritoireUsers = Jsonx.formatCaseClass[TerritoiresUsers]

  /**
   * Reads the array under the top-level "territoiresUsers" key, not a bare array.
   */
  val seqRead: Reads[Seq[TerritoiresUsers]] = (JsPath \ "territoiresUsers").read[Seq[TerritoiresUsers]]
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

  def parser: RowParser[TerritoiresUsers] = {
    // The id comes from column "tid", so queries must return that name; NULL login, usermaj or
    // datemaj become None.
    get[Int]("tid") ~
      get[Option[String]]("login") ~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj") map {
      case id ~ login ~ usermaj ~ datemaj => TerritoiresUsers(id, login, usermaj, datemaj)
    }
  }
}
