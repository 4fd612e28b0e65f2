/*
 * Models an analysis control, giving it a JSON format and an Anorm row parser that builds it from
 * a database row.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import anorm.RowParser
import play.api.libs.json._
case class AnalysisControl(code : String, label : Option[String], activated : Option[String], errorType : Option[String], controlType : Option[Int])

object AnalysisControl {
  /**
   * JSON keys follow the Scala field names, not the column names.
   */
  implicit val analysisControlWrites : Format[AnalysisControl] = Jsonx.formatCaseClass[AnalysisControl]

  /**
   * Only code is required, so a null code fails the row, while the other null columns become None.
   */
  val parser : RowParser[AnalysisControl] = (
    get[String]("code") ~
    get[Option[String]]("libelle") ~
    get[Option[String]]("activated") ~
    get[Option[String]]("erreurtype") ~
    get[Option[Int]]("controletype")
    ) map {
    case code ~ label ~ activated ~ errorType ~ controlType => AnalysisControl(code, label, activated, errorType, controlType)
  }
}
