/*
 * Represents one survey question whose every field is optional, and its companion gives it a Play
 * JSON format plus an Anorm row parser, so one value can be built from a SQL result row and sent
 * or received as JSON.
 */
package fr.belrabex.daeau.cms.domain.survey

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Json._
import play.api.libs.json._

case class CMSQuestion(idSurvey: Option[Long], idParagraph: Option[Long], idQuestion: Option[Long],
                       description: Option[String], questionType: Option[Long],
                       obligatory: Option[Boolean], order: Option[Int], sandreField: Option[String],
                       inputComment: Option[Boolean])

object CMSQuestion{
  implicit val format = Jsonx.formatCaseClass[CMSQuestion]
  // Columns are read by position, in declaration order
  implicit val parser: RowParser[CMSQuestion] = {
    // Anorm column indexes start at 1, so column 1 fills idSurvey; a SQL NULL becomes None.
    SqlParser.get[Option[Long]](1)~
      SqlParser.get[Option[Long]](2)~
      SqlParser.get[Option[Long]](3)~
      SqlParser.get[Option[String]](4)~
      SqlParser.get[Option[Long]](5)~
      SqlParser.get[Option[Boolean]](6)~
      SqlParser.get[Option[Int]](7)~
      SqlParser.get[Option[String]](8)~
      // The pattern unpacks the chained results in the same order as the gets, so reordering
      // either side silently swaps same-typed fields such as idSurvey and idParagraph.
      SqlParser.get[Option[Boolean]](9) map{
      case idSurvey ~ idParagraph ~ idQuestion ~ description ~ questionType ~ obligatory ~
        order ~ sandreField ~ inputComment =>
        CMSQuestion(idSurvey, idParagraph, idQuestion, description, questionType, obligatory,
          order, sandreField, inputComment)
    }
  }
}
