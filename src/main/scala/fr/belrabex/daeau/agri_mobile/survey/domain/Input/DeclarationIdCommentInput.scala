/*
 * Pairs an exploitation id with an attribution comment and reads or writes both as JSON.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain.Input

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class DeclarationIdCommentInput(idExploitation: Long, attributionComment: String)

object DeclarationIdCommentInput {
  /**
   * JSON keys match the case class field names exactly.
   */
  implicit val format: Format[DeclarationIdCommentInput] = Jsonx.formatCaseClass[DeclarationIdCommentInput]
}
