/*
 * Holds a user's chat message and the Play JSON codecs that read it alone or nested under a "user"
 * string.
 */
package fr.belrabex.daeau.user.model.chat.input

import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class UserMessageInput (val login: String,
                             val message: String,
                             val idcms: Option[Long])

object UserMessageInput {
  import ai.x.play.json.Jsonx
  implicit val format: Format[UserMessageInput] = Jsonx.formatCaseClass[UserMessageInput]

  /**
   * Reads {"user": ..., "message": {...}} into a tuple, with the nested object going through the
   * implicit format above. That format must stay declared first, or it is still uninitialised when
   * this val is built.
   */
  val readUserAndMessage: Reads[(String, UserMessageInput)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "message").read[UserMessageInput]
    ).tupled

}
