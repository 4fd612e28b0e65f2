package fr.belrabex.daeau.referentials.support.domain

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
 * Class for a support
 *
 * @param code Technical referential identifier
 * @param name Support name
 * @param status Support status
 * @param creationDate Support referential creation date
 * @param updateDate Support referential last update date, if it has been updated
 * @param author Support referential author
 * @param comment Additional information on the support
 * @param internationalName International name of the support
 * @param actif Indicates whether the support is active
 * @param jobExecutionId Identifier of the job execution that produced the support
  */
case class Support(
  code : String,
  name : Option[String] = None,
  status : Option[String] = None,
  creationDate : Option[DateTime],
  updateDate : Option[DateTime] = None,
  author: Option[String] = None,
  comment : Option[String] = None,
  internationalName : Option[String] = None,
  actif: Option[String] = None,

  jobExecutionId: Option[Long] = None
)

object Support {
  def parser: RowParser[Support] = {
    // Columns are read in the same order as the pattern below. A NULL "code" fails the row, while
    // NULL optional columns become None.
    SqlParser.get[String]("code") ~
      SqlParser.get[Option[String]]("nom") ~
      SqlParser.get[Option[String]]("statut") ~
      SqlParser.get[Option[DateTime]]("datecreation") ~
      SqlParser.get[Option[DateTime]]("datemodification") ~
      SqlParser.get[Option[String]]("auteur") ~
      SqlParser.get[Option[String]]("commentaires") ~
      SqlParser.get[Option[String]]("nominternational") ~
      SqlParser.get[Option[String]]("actif") ~
      SqlParser.get[Option[Long]]("jobExecutionId") map {
      case code ~ name ~ status ~ creationDate ~ updateDate ~ author ~ comment ~ internationalName ~ actif ~ jobExecutionId =>
        // Arguments are positional and must follow the case class field order.
        Support(code, name, status, creationDate, updateDate, author, comment, internationalName, actif, jobExecutionId)
    }
  }

  val codeRead: Reads[String] = (JsPath \ "code").read[String]
  /**
   * Both "code" and "replaceCode" are required; if either is missing, the whole read fails.
   */
  val replaceCodeRead: Reads[(String, String)] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "replaceCode").read[String]
    ).tupled

  implicit val format: Format[Support] = Jsonx.formatCaseClass[Support]

  /**
   * If any element is invalid, the whole sequence read returns a JsError instead of the valid
   * elements.
   */
  val supportReads: Reads[Seq[Support]] = Reads.seq(Support.format)
}
