/*
 * Converts a user's station assignment between database rows and JSON. The row parser reads query
 * results, the derived format serialises the case class, and three Reads extract a login alone,
 * paired with a station type, or paired with a station list.
 */
package fr.belrabex.daeau.user.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

case class UserStation(login: String, stationType: String, stationCode: String, selectedMode: Option[String])

object UserStation {
  implicit val parser: RowParser[UserStation] =
    get[String]("login") ~
      get[String]("typestation") ~
      get[String]("identifiant") ~
      get[Option[String]]("modeselect") map {
      // A NULL modeselect column becomes None.
      case login ~ stationType ~ stationCode ~ selectedMode => UserStation(login, stationType, stationCode, selectedMode)
    }

  implicit val userStationFormat = Jsonx.formatCaseClass[UserStation]

  val userLoginReads: Reads[String] = (JsPath \ "login").read[String]
  val userAllowReads: Reads[(String, String)] = ((JsPath \ "login").read[String] and
    (JsPath \ "stationType").read[String]).tupled
  /**
   * Each element of "data" is decoded with userStationFormat, so every entry carries its own
   * login.
   */
  val userStationsReads: Reads[(String, Seq[UserStation])] = ((JsPath \ "login").read[String] and
    (JsPath \ "data").read[Seq[UserStation]]).tupled
}
