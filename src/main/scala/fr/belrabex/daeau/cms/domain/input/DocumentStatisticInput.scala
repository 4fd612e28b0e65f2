/*
 * Holds the input for a document statistic and reads or writes it as JSON, with the identifier and
 * document optional.
 */
package fr.belrabex.daeau.cms.domain.input

import play.api.libs.json.Format
import ai.x.play.json.Jsonx

case class DocumentStatisticInput (login: String,
                                   module: String,
                                   identifiant: Option[String],
                                   document: Option[String])

object DocumentStatisticInput {
  /**
   * Jsonx builds both reading and writing from the case class fields, so adding a field changes
   * the JSON shape.
   */
  implicit val format: Format[DocumentStatisticInput] = Jsonx.formatCaseClass[DocumentStatisticInput]
}
