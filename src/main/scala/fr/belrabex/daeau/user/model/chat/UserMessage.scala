/*
 * Represents a user chat message, parsed from database rows with Anorm and converted to and from
 * JSON, plus a reader for a payload pairing a message with a user and an id.
 */
package fr.belrabex.daeau.user.model.chat

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserMessage(login: String,
                       idmessage: Long,
                       message: String,
                       idcms: Option[Long],
                       updateLogin: Option[String],
                       updateDate: Option[org.joda.time.DateTime]) {
}

object UserMessage {
  /**
   * Columns loginmaj and datemaj fill updateLogin and updateDate; a null login, idmessage or
   * message fails the row.
   */
  implicit val parser: RowParser[UserMessage] = {
      get[String]("login") ~
      get[Long]("idmessage") ~
      get[String]("message") ~
      get[Option[Long]]("idcms") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") map {
      case login ~ idmessage ~ message ~ idcms ~ updateLogin ~ updateDate =>
        UserMessage(login, idmessage, message, idcms, updateLogin, updateDate)
    }
  }
  implicit val format: Format[UserMessage] = Jsonx.formatCaseClass[UserMessage]
  /**
   * Expects keys user, id and message, the last decoded by format; any missing key fails the read.
   */
  val readUserAndIdAndMessage: Reads[(String, Int, UserMessage)] = (
    (JsPath \ "user").read[String] and
    (JsPath \ "id").read[Int] and
    (JsPath \ "message").read[UserMessage]
  ).tupled
}
