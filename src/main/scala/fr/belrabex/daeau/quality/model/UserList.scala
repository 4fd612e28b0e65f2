/*
 * Maps a user list row, read by SQL through the Anorm parser, and writes it as JSON through Play;
 * both are implicit so queries and serialization find them by type.
 */
package fr.belrabex.daeau.quality.model

import anorm.~
import anorm.{RowParser, SqlParser}
import play.api.libs.functional.syntax._
import play.api.libs.json.{Writes, JsPath}

case class UserList(module : String, code : String, name : String, sort : String, selected : String,
                    login : Option[String], request : Option[String])

object UserList {
  implicit val parser: RowParser[UserList] = {
    SqlParser.get[String]("module") ~
      SqlParser.get[String]("codeliste") ~
      SqlParser.get[String]("libelleliste") ~
      SqlParser.get[String]("tri") ~
      SqlParser.get[String]("selectionfiltre") ~
      SqlParser.get[Option[String]]("loginmaj") ~
      SqlParser.get[Option[String]]("requete") map {
      // The pattern binds columns in chain order, so libelleliste fills name.
      case module ~ code ~ site ~ sort ~ selected ~ login ~ request =>
        UserList(module, code, site, sort, selected, login, request)
    }
  }

  /**
   * writeNullable drops the login or request key when the value is None, rather than writing null.
   */
  implicit val writes: Writes[UserList] = (
    (JsPath \ "module").write[String] and
      (JsPath \ "code").write[String] and
      (JsPath \ "name").write[String] and
      (JsPath \ "sort").write[String] and
      (JsPath \ "selected").write[String] and
      (JsPath \ "login").writeNullable[String] and
      (JsPath \ "request").writeNullable[String]
    ) (unlift(UserList.unapply _))
}
