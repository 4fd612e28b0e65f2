package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import anorm.SqlParser._
import play.api.libs.json._

/**
 * Every field is optional, so NULL columns parse as None rather than failing.
 */
case class DeclarationWarning(
  id: Option[Long],
  idSurvey: Option[Long],
  idExploitation: Option[Long],
  warning: Option[String]
)

object DeclarationWarning {
  // Writes omit fields whose value is JsNull
  implicit val format: Format[DeclarationWarning] = Jsonx.formatCaseClass[DeclarationWarning]

  // Columns are read by position: id, idSurvey, idExploitation, warning
  implicit val parser: RowParser[DeclarationWarning] = {
    // Anorm positions start at 1, so the query must select these four columns first, in this
    // order.
    get[Option[Long]](1) ~
      get[Option[Long]](2) ~
      get[Option[Long]](3) ~
      SqlParser.get[Option[String]](4) map {
      case id ~ idSurvey ~ idExploitation ~ warning =>
        new DeclarationWarning(id, idSurvey, idExploitation, warning)
    }
  }

}
