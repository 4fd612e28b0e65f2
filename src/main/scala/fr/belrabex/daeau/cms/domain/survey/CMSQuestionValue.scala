/*
 * Holds one survey answer row with all fields optional, plus a Play JSON format and an Anorm
 * parser that build it from the first four result columns.
 */
package fr.belrabex.daeau.cms.domain.survey

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class CMSQuestionValue(
  idSurvey : Option[Long],
  idQuestion : Option[Long],
  idAnswer : Option[Long],
  answerDescription : Option[String]
)

object CMSQuestionValue {
  implicit val format: Format[CMSQuestionValue] = Jsonx.formatCaseClass[CMSQuestionValue]

  // Columns are read by position
  implicit val parser: RowParser[CMSQuestionValue] = {
    // Anorm positions start at 1, so the query must return survey, question, answer and
    // description in that order; SQL NULL becomes None.
    get[Option[Long]](1) ~
    get[Option[Long]](2) ~
    get[Option[Long]](3) ~
    get[Option[String]](4) map {
      case idSurvey ~ idQuestion ~ idAnswer ~ answerDescription  =>
        CMSQuestionValue(idSurvey, idQuestion, idAnswer, answerDescription)
    }
  }
}
