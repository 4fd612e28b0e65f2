/*
 * Holds a login, password and optional loginMaj, with a JSON Format generated by Jsonx.
 */
package fr.belrabex.daeau.user.model.input

import ai.x.play.json.Jsonx
import play.api.libs.json._

case class PasswordInput (login: String,
                          password: String,
                          loginMaj: Option[String])

object PasswordInput {
  /**
   * A Format, so it both reads and writes this JSON.
   */
  implicit val passwordRead: Format[PasswordInput] = Jsonx.formatCaseClass[PasswordInput]
}
