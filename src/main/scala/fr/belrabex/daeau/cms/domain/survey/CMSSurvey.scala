/*
 * Defines an all-optional survey record with a JSON format and an Anorm row parser that builds it
 * from the first nine columns of a result row.
 */
package fr.belrabex.daeau.cms.domain.survey

import anorm.{RowParser, SqlParser, ~}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Every field is an Option, so a row with SQL NULL in any of the nine columns still parses.
 */
case class CMSSurvey(idSurvey: Option[Long], surveyDate: Option[DateTime], startDate: Option[DateTime],
                     endDate: Option[DateTime], countryCode: Option[Long], updateDate: Option[DateTime],
                     updateLogin: Option[String], description: Option[String], status: Option[Long])

object CMSSurvey {
  implicit val format: Format[CMSSurvey] = Jsonx.formatCaseClass[CMSSurvey]

  // Columns are read by position (1-based), not by name
  implicit val parser: RowParser[CMSSurvey] = {
    // The query's column order must match the constructor, with column 5 as countryCode and column
    // 9 as status; otherwise values land in the wrong fields or fail type conversion.
    SqlParser.get[Option[Long]](1) ~
      SqlParser.get[Option[DateTime]](2) ~
      SqlParser.get[Option[DateTime]](3) ~
      SqlParser.get[Option[DateTime]](4) ~
      SqlParser.get[Option[Long]](5) ~
      SqlParser.get[Option[DateTime]](6) ~
      SqlParser.get[Option[String]](7) ~
      SqlParser.get[Option[String]](8) ~
      SqlParser.get[Option[Long]](9) map {
      // The ~ pattern unpacks the nested pairs in the same order the getters were chained.
      case idSurvey ~ surveyDate ~ startDate ~ endDate ~ countryCode ~ updateDate ~ updateLogin ~
        description ~ status =>
        CMSSurvey(idSurvey, surveyDate, startDate, endDate, countryCode, updateDate, updateLogin,
          description, status)
    }
  }
}
