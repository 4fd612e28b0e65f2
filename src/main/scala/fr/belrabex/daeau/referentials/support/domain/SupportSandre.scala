/*
 * Maps a support reference record between SQL rows, read with Anorm, and JSON, via Play JSON. The
 * companion's row parser reads each named column into the matching field, and the JSON format is
 * derived from the case class. The extra readers pull either a single code or a code and
 * replacement-code pair out of a JSON body.
 */
package fr.belrabex.daeau.referentials.support.domain

import anorm.{RowParser, SqlParser, ~}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * creationDate has no default, so callers must pass it explicitly, even as None.
 */
case class SupportSandre(
  code             : String,
  label            : Option[String] = None,
  state            : Option[String] = None,
  creationDate     : Option[DateTime],
  updateDate       : Option[DateTime] = None,
  author           : Option[String] = None,
  comment          : Option[String] = None,
  internationalName: Option[String] = None,
  actif            : Option[String] = None,
  jobExecutionId   : Option[Long] = None
)

object SupportSandre {
  def parser: RowParser[SupportSandre] = {
    // Only "code" is required: a NULL there fails the row, while every other column turns NULL
    // into None.
    SqlParser.get[String]("code") ~
      SqlParser.get[Option[String]]("label") ~
      SqlParser.get[Option[String]]("state") ~
      SqlParser.get[Option[DateTime]]("creationDate") ~
      SqlParser.get[Option[DateTime]]("updateDate") ~
      SqlParser.get[Option[String]]("author") ~
      SqlParser.get[Option[String]]("comment") ~
      SqlParser.get[Option[String]]("internationalName") ~
      SqlParser.get[Option[String]]("actif") ~
      SqlParser.get[Option[Long]]("jobExecutionId") map { case code ~ label ~ state ~ creationDate ~ updateDate ~ author ~ comment ~ internationalName ~ actif ~ jobExecutionId =>
        SupportSandre(code, label, state, creationDate, updateDate, author, comment, internationalName, actif, jobExecutionId)
      }
  }

  val codeRead = (__ \ "code").read[String]
  /**
   * Both keys must be present strings; otherwise the result is a JsError, not a partial tuple.
   */
  val replaceCodeRead = (
    (__ \ "code").read[String] ~
      (__ \ "replaceCode").read[String]
    ).tupled

  /**
   * JSON keys are the case class field names.
   */
  implicit val format: Format[SupportSandre] = Jsonx.formatCaseClass[SupportSandre]
  /**
   * Reads a JSON array of records and fails as a whole if any one element fails.
   */
  val supportReads = Reads.seq(format)
}
