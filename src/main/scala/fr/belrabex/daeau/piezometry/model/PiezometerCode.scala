/*
 * Pairs a piezometer's numeric id with its code, and can be read from SQL rows and converted to
 * and from JSON.
 */
package fr.belrabex.daeau.piezometry.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

case class PiezometerCode (
  id: Double,
  code: String
)

object PiezometerCode {
  implicit val piezometerCodeFormat: Format[PiezometerCode] = Jsonx.formatCaseClass[PiezometerCode]

  implicit val parser: RowParser[PiezometerCode] = {
    // Maps the codepiezometre column to id and codebss to code. Both columns must be present and
    // non-null, or the row fails to parse.
    get[Double]("codepiezometre") ~
    get[String]("codebss") map {
      case id ~ code =>
        PiezometerCode(
          id, code
        )
    }
  }
}
