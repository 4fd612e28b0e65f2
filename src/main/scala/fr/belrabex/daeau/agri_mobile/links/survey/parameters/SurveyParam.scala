/*
 * Maps one survey parameter row from SQL by column position, and converts it to and from JSON.
 */
package fr.belrabex.daeau.agri_mobile.links.survey.parameters

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

case class SurveyParam(idSurvey: Long, parameter: String, value: Option[String],
                       updateDate: Option[DateTime] = None, updateLogin: Option[String] = None)

object SurveyParam {
  /**
   * Columns are read by 1-based position, so a query must select them in field order; SQL nulls
   * become None.
   */
  implicit val parser: RowParser[SurveyParam] = {
    get[Long](1) ~
      get[String](2) ~
      get[Option[String]](3) ~
      get[Option[DateTime]](4)~
      get[Option[String]](5) map {
      case idSurvey~parameter~value~updateDate~updateLogin =>
        SurveyParam(idSurvey, parameter, value, updateDate, updateLogin)
    }
  }

  /**
   * Despite the name, a Format reads JSON as well as writing it.
   */
  implicit val write: Format[SurveyParam] = Jsonx.formatCaseClass[SurveyParam]
}
