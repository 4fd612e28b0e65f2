/*
 * Describes one file entry and its JSON conversion.
 */
package fr.belrabex.rpc.file

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class FileOutput(url: String, name: String, size: Long, updateDate: Long, isDirectory: Option[Boolean]=None)

object FileOutput {
  /**
   * Implicit, so Play JSON finds it automatically for FileOutput.
   */
  implicit val format: Format[FileOutput] = Jsonx.formatCaseClass[FileOutput] }
