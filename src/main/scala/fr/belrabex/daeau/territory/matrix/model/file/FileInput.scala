/*
 * Maps a file record, whose content may be absent, to and from JSON, with extra readers for a
 * payload wrapped under "excel" and for a bare id.
 */
package fr.belrabex.daeau.territory.matrix.model.file

import ai.x.play.json.Jsonx
import play.api.libs.json._

case class FileInput(
                      mid: Int,
                      fileName: String,
                      fileContent: Option[String]
                    )

object FileInput {
  implicit val writeFileInput: Format[FileInput] = Jsonx.formatCaseClass[FileInput]

  /**
   * Reads a FileInput nested under the "excel" key, for example {"excel": {"mid": 1, "fileName":
   * "a"}}.
   */
  implicit val readExcel: Reads[FileInput] = (__ \ "excel").read[FileInput]

  /**
   * Reads only the integer at the top-level "id" key; the result is an error if the key is missing
   * or not an integer.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
}
