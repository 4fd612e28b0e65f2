/*
 * Describes a chat message recipient that is read from database rows and from JSON, including
 * request bodies that wrap it beside a "user" string and optionally an "id".
 */
package fr.belrabex.daeau.user.model.chat

import ai.x.play.json.Jsonx
import anorm.{Macro, RowParser}
import anorm.JodaParameterMetaData._
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

case class UserMessageDest(  login : String,
                             loginDest : Option[String],
                             dateLecture : Option[org.joda.time.DateTime],
                             idmessage : Long )

object UserMessageDest {
  implicit val format = Jsonx.formatCaseClass[UserMessageDest]
  /**
   * Column names are given in constructor order, so "logindest" fills loginDest and "datelecture"
   * fills dateLecture.
   */
  implicit val parser: RowParser[UserMessageDest] = Macro.parser[UserMessageDest]("login", "logindest",
    "datelecture", "idmessage")

  /**
   * {"user":"a","messageDest":{…}} yields ("a", dest).
   */
  val readUserAndMessage: Reads[(String, UserMessageDest)] =
    ((JsPath \ "user").read[String] and
      (JsPath \ "messageDest").read[UserMessageDest]).tupled

  /**
   * "id" is read as an Int, unlike the Long idmessage.
   */
  val readUserAndIdAndMessage: Reads[(String, Int, UserMessageDest)] =
    ((JsPath \ "user").read[String] and
      (JsPath \ "id").read[Int] and
      (JsPath \ "messageDest").read[UserMessageDest]).tupled
}
