/*
 * Holds a file record with optional content, with JSON reading and writing, plus a reader for a
 * separate integer id.
 */
package fr.belrabex.daeau.territory.assolement.model.file

import ai.x.play.json.Jsonx
import play.api.libs.json._

case class FileInput(tid: Int, fileName: String, fileContent: Option[String])

object FileInput {
  /**
   * This is a Format, so it both reads and writes FileInput despite the name.
   */
  implicit val writeFileInput: Format[FileInput] = Jsonx.formatCaseClass[FileInput]
  /**
   * Reads only the top-level "id" integer, apart from the FileInput format.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int];
}
