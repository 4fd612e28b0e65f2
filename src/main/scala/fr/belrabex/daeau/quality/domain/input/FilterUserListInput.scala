/*
 * Carries a code list string; the Reads yields the bare codeList field, not this class.
 */
package fr.belrabex.daeau.quality.domain.input

import play.api.libs.json.{JsPath, Reads}

case class FilterUserListInput (
  codeList: String
)

object FilterUserListInput {
  val filterUserListInputReads: Reads[String] = (JsPath \ "codeList").read[String]
}
