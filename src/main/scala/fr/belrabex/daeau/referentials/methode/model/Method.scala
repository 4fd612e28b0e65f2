/*
 * Models a method reference record and converts it to and from database rows and JSON. The
 * companion's Anorm parser maps French-named SQL columns onto the case class fields. Besides the
 * full JSON format, two small Reads pull just a code, or a code with its replacement, from a
 * request body.
 */
package fr.belrabex.daeau.referentials.methode.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

/**
 * Only code and status lack defaults, so every constructor call must supply both.
 */
case class Method(
  code: String,
  name: Option[String] = None,
  status: Option[String],
  creationDate: Option[DateTime] = None,
  updateDate: Option[DateTime] = None,
  author: Option[String] = None,
  reference: Option[String] = None,
  comment: Option[String] = None,
  longLabel: Option[String] = None,
  internationalName: Option[String] = None,
  active: Option[String] = None,
  jobExecutionId: Option[Long] = None
)

object Method {
  import anorm._
  import anorm.SqlParser.get

  def parser: RowParser[Method] = {
    // Code is the only non-optional column, so a null or missing code fails the row.
    get[String]("code") ~
    get[Option[String]]("nom") ~
    get[Option[String]]("statut") ~
    get[Option[DateTime]]("datecreation") ~
    get[Option[DateTime]]("datemodification") ~
    get[Option[String]]("auteur") ~
    get[Option[String]]("reference") ~
    get[Option[String]]("commentaires") ~
    get[Option[String]]("libellelong") ~
    get[Option[String]]("nominternational") ~
    get[Option[String]]("actif") ~
    get[Option[Long]]("jobExecutionId") map {
      // Bindings follow the column chain's order, so swapping two Option[String] columns would
      // still compile yet misassign fields.
      case code ~ name ~ status ~ creationDate ~ updateDate ~ author ~ reference ~ comment ~ longLabel ~ internationalName ~ active ~ jobExecutionId =>
      Method(code, name, status, creationDate, updateDate, author, reference, comment, longLabel, internationalName, active, jobExecutionId)
    }
  }

  val codeRead: Reads[String] = (JsPath \ "code").read[String]
  /**
   * Both keys are required, so a body missing either one yields a JsError.
   */
  val replaceCodeRead: Reads[(String, String)] =
    ((JsPath \ "code").read[String] and
      (JsPath \ "replaceCode").read[String]).tupled

  // Collects all field errors; null fields are left out when writing
  implicit val format: Format[Method] = Jsonx.formatCaseClass[Method]
}
