/*
 * Holds a file's url, name, size and update time, and serializes it to JSON.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import play.api.libs.json.Writes

case class FileOutput(url: String, name: String, size: Long, updateDate: Long)

object FileOutput {
  /**
   * Derived from the case class fields, so renaming a field renames its JSON key.
   */
  implicit val fileOutputWrites: Writes[FileOutput] = Jsonx.formatCaseClass[FileOutput]
}
