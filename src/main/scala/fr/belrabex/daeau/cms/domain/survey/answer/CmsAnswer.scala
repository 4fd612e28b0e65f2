/*
 * Models one survey answer in which every field may be absent, and lets it pass to and from JSON
 * and SQL rows: the companion supplies an implicit JSON format and an Anorm row parser that fills
 * the twelve fields from twelve columns.
 */
package fr.belrabex.daeau.cms.domain.survey.answer

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json._

case class CmsAnswer(
  recipientCode: Option[Long] = None,
  recipientType: Option[Long] = None,
  idQuestion: Option[Long] = None,
  answerLong: Option[Long] = None,
  answerDate: Option[DateTime] = None,
  answerText: Option[String] = None,
  answerMultiChoice: Option[String] = None,
  idSurvey: Option[Long] = None,
  answerBool: Option[Boolean] = None,
  idParagraph: Option[Long] = None,
  idVisit: Option[Long] = None,
  idCampaign: Option[Long] = None)

object CmsAnswer {
  implicit val format: Format[CmsAnswer] = Jsonx.formatCaseClass[CmsAnswer]

  // Columns are read by position (1-based), in the order of the case class fields
  implicit val parser: RowParser[CmsAnswer] = {
    // Each column is read as an Option, so an SQL NULL gives None rather than a parse error.
    get[Option[Long]](1) ~
      get[Option[Long]](2) ~
      get[Option[Long]](3) ~
      get[Option[Long]](4) ~
      get[Option[DateTime]](5) ~
      get[Option[String]](6) ~
      get[Option[String]](7) ~
      get[Option[Long]](8) ~
      get[Option[Boolean]](9) ~
      get[Option[Long]](10) ~
      get[Option[Long]](11) ~
      get[Option[Long]](12) map {
      // The query must select columns in this order; since most are Long, swapping two such as
      // idSurvey and idVisit would still parse but fill the wrong fields.
      case recipientCode~recipientType~idQuestion~answerLong~answerDate~answerText~answerMultiChoice~idSurvey~
        answerBool~idParagraph~idVisit~idCampaign =>
        CmsAnswer(recipientCode,recipientType,idQuestion,answerLong,answerDate,answerText,answerMultiChoice,
          idSurvey, answerBool,idParagraph,idVisit,idCampaign)}
  }
}
