/*
 * Holds a user's station bookmark, read from database rows through an Anorm row parser, written
 * and read as JSON through a case-class format, with a separate reader that pulls just the login
 * from JSON.
 */
package fr.belrabex.daeau.user.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.Reads._
import ai.x.play.json.Jsonx;

case class UserBookmark(login: String,
                        identifiant: String,
                        stationType: Int) {

}

object UserBookmark {
  /**
   * The database column "typestation" fills the stationType field.
   */
  implicit val parser: RowParser[UserBookmark] =
    get[String]("login") ~
      get[String]("identifiant") ~
      get[Int]("typestation") map {
      case login ~ identifiant ~ stationType =>
        UserBookmark(login, identifiant, stationType)
    }

  implicit val writer = Jsonx.formatCaseClass[UserBookmark]

  /**
   * Reads only the "login" string and ignores any other fields.
   */
  val userBookmarkReads: Reads[String] = (JsPath \ "login").read[String]
}
