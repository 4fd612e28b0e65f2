/*
 * Maps one survey row from SQL, through Anorm, into an immutable record, and converts that record
 * to and from JSON. Only the id is required, and any other column that is null becomes None. The
 * companion's parser builds the case class from fifteen columns, and its Format handles the JSON
 * side.
 */
package fr.belrabex.daeau.agri_mobile.survey.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.Format

case class Survey(idSurvey : Long,
                  year : Option[Int],
                  statusCode : Option[Int],
                  startDate: Option[DateTime],
                  comment: Option[String],
                  endDate: Option[DateTime],
                  updateDate: Option[DateTime],
                  updateLogin: Option[String],
                  cmsId: Option[Int],
                  name: Option[String],
                  adminEndDate: Option[DateTime],
                  contributorId: Option[Long],
                  ddtLimitDate: Option[DateTime],
                  agencyLimitDate: Option[DateTime],
                  surveyType: Option[Int])

object Survey {

  // Columns are read by position, in the order of the case class fields
  implicit val parser = {
      // Anorm column indexes start at 1, and a null in this non-optional id column makes the whole
      // row fail to parse.
      get[Long](1) ~
      get[Option[Int]](2) ~
      get[Option[Int]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[String]](5) ~
      get[Option[DateTime]](6) ~
      get[Option[DateTime]](7) ~
      get[Option[String]](8) ~
      get[Option[Int]](9) ~
      get[Option[String]](10) ~
      get[Option[DateTime]](11) ~
      get[Option[Long]](12) ~
      get[Option[DateTime]](13) ~
      get[Option[DateTime]](14) ~
      get[Option[Int]](15) map {
          // The nested ~ chain is taken apart left to right, so names here bind in column order.
          case idSurvey ~ year ~ statusCode ~ startDate ~ comment ~ endDate ~ updateDate ~
              updateLogin ~ cmsId ~ name ~ adminEndDate ~ contributorId ~ ddtLimitDate ~
              agencyLimitDate ~ surveyType=>
              Survey(idSurvey, year, statusCode, startDate, comment, endDate, updateDate, updateLogin, cmsId,
                  name, adminEndDate, contributorId, ddtLimitDate, agencyLimitDate, surveyType)}}

  /**
   * Despite its name, this Format both reads and writes, with JSON keys taken from the field
   * names.
   */
  implicit val writer: Format[Survey] = Jsonx.formatCaseClass[Survey]

}
