/*
 * Builds quality-station list rows from SQL result rows through an Anorm parser, serialises them
 * to JSON with a case-class format, and reads a request pairing station codes with a taxon code.
 */
package fr.belrabex.daeau.quality.domain.output

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class QualitometerListOutput(id: Double,
                                  code: String,
                                  name: Option[String],
                                  x : Option[Double],
                                  y : Option[Double],
                                  projection : Option[Double],
                                  altitude : Option[Double],
                                  stationType : Option[String]){
}

object QualitometerListOutput {
  /**
   * Columns are matched by name, so renaming a column in the query breaks parsing; every column
   * except the identifier and codebss is read as Option, so SQL nulls become None.
   */
  implicit val parser: RowParser[QualitometerListOutput] = {
    get[Double]("codequalitometre") ~
      get[String]("codebss") ~
      get[Option[String]]("nom") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Double]]("typeprojection") ~
      get[Option[Double]]("altitude") ~
      get[Option[String]]("typestation") map {
      case id ~ code ~ name ~ x ~ y ~ projection ~ altitude ~ stationType =>
        QualitometerListOutput(id, code, name, x, y, projection, altitude, stationType)
    }
  }

  /**
   * The JSON keys follow the case class field names, not the SQL column names.
   */
  implicit val taxonFormat: Format[QualitometerListOutput] = Jsonx.formatCaseClass[QualitometerListOutput]

  /**
   * Reading fails unless codeQualito is an array of numbers and codeTaxon is a string.
   */
  val readCode: Reads[(Seq[Double], String)] = (
    (JsPath \ "codeQualito").read[Seq[Double]] and
    (JsPath \ "codeTaxon").read[String]
  ).tupled
}
