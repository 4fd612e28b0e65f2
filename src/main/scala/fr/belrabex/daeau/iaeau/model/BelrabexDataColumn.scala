/*
 * Holds one data column's position, name and format string, with a JSON format derived from its
 * fields.
 */
package fr.belrabex.daeau.iaeau.model

import ai.x.play.json.Jsonx
import play.api.libs.json._

case class BelrabexDataColumn(column: Int, name: String, dataFormat: String)

object BelrabexDataColumn{
  /**
   * Jsonx derives both reading and writing from the case class fields.
   */
  implicit val format: Format[BelrabexDataColumn] = Jsonx.formatCaseClass[BelrabexDataColumn]
}
