/*
 * Pairs a domain Selection with a list of parameter strings and makes the result convertible to
 * and from JSON through Play.
 */
package fr.belrabex.daeau.referentials.parameter.model

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.referentials.parameter.domain.Selection
import play.api.libs.json.Format

case class SelectionWithParam(code: String, name: String, listType: Double, parentCode: Option[String], default: Option[String],
                              parameters: Seq[String])

object SelectionWithParam {
  /**
   * Copies the selection's five fields one-to-one and attaches paramList as parameters.
   */
  def toOutput(selection: Selection, paramList: Seq[String]) : SelectionWithParam =
    SelectionWithParam(selection.code, selection.name, selection.listType, selection.parentCode, selection.default, paramList)
  /**
   * Derived at compile time, so renaming a field also changes its JSON key.
   */
  implicit val format: Format[SelectionWithParam] = Jsonx.formatCaseClass[SelectionWithParam]
}
