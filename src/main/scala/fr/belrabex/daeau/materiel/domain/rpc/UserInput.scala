/*
 * Holds an optional user login, admin flag, contributor code and error code, with Play JSON
 * writing and reading for it.
 */
package fr.belrabex.daeau.materiel.domain.rpc

import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

case class UserInput(login:      Option[String],
                     isAdmin:    Option[String],
                     contributorCode: Option[Double],
                     error : Option[Int])

object UserInput {
  /**
   * The derived format is typed as Writes, so reading comes only from the reads below.
   */
  implicit val userOutputWrites: Writes[UserInput] = Jsonx.formatCaseClass[UserInput]

  /**
   * A missing or null key becomes None, but a value of the wrong type fails the read.
   */
  implicit val reads: Reads[UserInput] = (
    (JsPath \ "login").readNullable[String] and
      (JsPath \ "isAdmin").readNullable[String] and
      (JsPath \ "contributorCode").readNullable[Double] and
      (JsPath \ "error").readNullable[Int]
    )(UserInput.apply _)
}
