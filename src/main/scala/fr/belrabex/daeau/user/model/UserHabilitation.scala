/*
 * Pairs a user login with one habilitation string, and lets that pair be built from a database row
 * with `login` and `habilitation` columns, from JSON, or from a login plus `Habilitation` values.
 */
package fr.belrabex.daeau.user.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.functional.syntax._
import play.api.libs.json._
import Reads._

case class UserHabilitation(login: String, habilitation: String)

object UserHabilitation {
  implicit val parser: RowParser[UserHabilitation] = {
    get[String]("login") ~
    get[String]("habilitation") map {
      case login ~ habilitation =>
        UserHabilitation(login, habilitation)
    }
  }

  val userLoginReads: Reads[String] = (JsPath \ "login").read[String]

  implicit val userHabilitationFormat: Format[UserHabilitation] = Jsonx.formatCaseClass[UserHabilitation]
  implicit val userParameterJson: Writes[UserHabilitation] = (
    (JsPath \ "login").write[String] and
      (JsPath \ "habilitation").write[String]
    )(unlift(UserHabilitation.unapply))
  /**
   * Parses `{"login":"a","data":[{"login":"a","habilitation":"x"}]}` into `("a",
   * Seq(UserHabilitation("a","x")))`; each element of `data` needs both fields.
   */
  val userHabilitationsReads: Reads[(String, Seq[UserHabilitation])] = (
    (JsPath \ "login").read[String] and
      (JsPath \ "data").read[Seq[UserHabilitation]]
    ) tupled

  /**
   * Each habilitation's `parameter` becomes a string under the same login; an empty input gives an
   * empty result.
   */
  def toUserHabilitation(login: String, habilitations: Seq[Habilitation]): Seq[UserHabilitation] =
    habilitations.map(h => UserHabilitation(login, h.parameter))
}
