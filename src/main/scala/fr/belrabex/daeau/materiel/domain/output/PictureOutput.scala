/*
 * Holds a picture's URL, name, size and update time, with an implicit JSON writer for output.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import play.api.libs.json._

case class PictureOutput(url: String, name: String, size: Long, updateDate: Long)

object PictureOutput {
  /**
   * Jsonx derives the format from the case class fields; typing it as Writes offers only
   * serialization.
   */
  implicit val pictureOutputWrites: Writes[PictureOutput] = Jsonx.formatCaseClass[PictureOutput]
}
