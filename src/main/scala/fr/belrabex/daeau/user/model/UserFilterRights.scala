/*
 * Turns a database row of per-module filter rights into a UserFilterRights value and writes that
 * value out as JSON under camelCase keys.
 */
package fr.belrabex.daeau.user.model

import anorm.SqlParser._
import anorm.~
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserFilterRights(
    module:           String,
    codeList:         String,
    user:             Option[String],
    contributorCode:  Option[Int],
    userProfil:       Option[Int]
)

object UserFilterRights {
  /**
   * Parsing fails if "module" or "codeliste" is null; the login, contributor code and profile
   * columns may be null and become None.
   */
  implicit val parser = {
    get[String]("module") ~
      get[String]("codeliste") ~
      get[Option[String]]("login") ~
      get[Option[Int]]("codeintervenant") ~
      get[Option[Int]]("profilutilisateur") map {
      case module ~ codeList ~ user ~ contributorCode ~ userProfil =>
        UserFilterRights(module, codeList, user,  contributorCode, userProfil)
    }
  }

  /**
   * writeNullable leaves out the key entirely when its Option is None, instead of writing null.
   */
  implicit val userFilterJson: Writes[UserFilterRights] = (
    (JsPath \ "module").write[String] and
      (JsPath \ "codeList").write[String] and
      (JsPath \ "user").writeNullable[String] and
      (JsPath \ "contributorCode").writeNullable[Int] and
      (JsPath \ "userProfil").writeNullable[Int]
    )(unlift(UserFilterRights.unapply))

}
