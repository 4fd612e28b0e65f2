/*
 * Models an exported value with optional format, cell type and color, serialised to JSON through
 * Play.
 */
package fr.belrabex.daeau.export

import ai.x.play.json.Jsonx
import play.api.libs.json._

case class ExportedData(value: Option[String], format: Option[String] = None, cellType: Option[String] = None, color: Option[String] = None) {
  /**
   * Wraps a plain string in Some, leaving the other three fields None.
   */
  def this(value: String) = this(Some(value))
}

object ExportedData {
  implicit val format: Format[ExportedData] = Jsonx.formatCaseClass[ExportedData]
}
