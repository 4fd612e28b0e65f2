/*
 * Pairs a numeric id with a code string, converts it to and from JSON and reads it from SQL result
 * rows.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import anorm.RowParser
import play.api.libs.json._

case class QualitometerCode(id: Double, code: String)

object QualitometerCode {
  implicit val qualitometerCodeFormat: Format[QualitometerCode] = Jsonx.formatCaseClass[QualitometerCode]
  implicit val parser: RowParser[QualitometerCode] = {
    // Column codequalitometre fills id and codebss fills code; both are read as non-optional, so a
    // null in either makes the row fail to parse.
    get[Double]("codequalitometre") ~
      get[String]("codebss") map {
        case id ~ code => QualitometerCode(id, code)
      }
  }
}
