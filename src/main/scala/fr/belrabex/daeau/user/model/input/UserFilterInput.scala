/*
 * JSON decoding for user filter requests: a derived case-class format, plus readers that unwrap a
 * nested filter object or extract a module/code pair.
 */
package fr.belrabex.daeau.user.model.input

import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserFilterInput(module : String, codeList : Option[String], nameList : String, filterSelection : Option[String],
                            request : Option[String], loginMaj : Option[String], listUser : Seq[String],
                            listContributor:Seq[Int])

object UserFilterInput {
  implicit val userFilterInputFormat: Format[UserFilterInput] = Jsonx.formatCaseClass[UserFilterInput]

  /**
   * Relies on the implicit format above to decode the object under "filter".
   */
  val userFilterInputRead : Reads[UserFilterInput] =
    (JsPath \ "filter").read[UserFilterInput]

  /**
   * Fails with a JsError unless both "module" and "code" are present strings.
   */
  val userFilterDeleteRead: Reads[(String, String)] = (
    (JsPath \ "module").read[String] and
      (JsPath \ "code").read[String]
    ).tupled
}
