/*
 * Builds situation records keyed by idCentralSituation from a caller-supplied id plus an input,
 * from JSON, or from a database row. parser maps row columns in order onto the twelve case class
 * fields. The standalone Reads pull single ids or id pairs out of request bodies.
 */
package fr.belrabex.daeau.materiel.domain.model.central

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.domain.Input.CentralSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class CentralSituation(idCentralSituation : Int,
                            siteCode : Option[Int],
                            siteType : Option[Int],
                            siteName : Option[String],
                            idCentral : Option[Int],
                            statusCode : Option[Int],
                            comment : Option[String],
                            situationDate : Option[DateTime],
                            situationEndDate : Option[DateTime],
                            campaignCode : Option[Int],
                            eventCode : Option[Int],
                            administratorCode : Option[Int])

object CentralSituation{

  /**
   * The id comes from the caller, not the input; only idCentral is wrapped with Option(...), so a
   * null there becomes None.
   */
  def toCentralSituation(id : Int, centralSituationInput: CentralSituationInput) : CentralSituation = {
    val centralSituation: CentralSituation = CentralSituation(
      id ,
      centralSituationInput.siteCode,
      centralSituationInput.siteType,
      centralSituationInput.siteName,
      Option(centralSituationInput.idCentral),
      centralSituationInput.statusCode,
      centralSituationInput.comment,
      centralSituationInput.situationDate,
      centralSituationInput.situationEndDate,
      centralSituationInput.campaignCode,
      centralSituationInput.eventCode,
      centralSituationInput.administratorCode
    )
    centralSituation
  }

  /**
   * Macro-derived format whose JSON keys are the case class field names, such as siteCode.
   */
  implicit val centralSituationFormat: Format[CentralSituation] = Jsonx.formatCaseClass[CentralSituation]

  val centralSituationRead: Reads[Int] =
    (JsPath \ "idCentralSituation").read[Int]

  /**
   * {"siteId": 3, "typeSite": 1} reads as (3, 1); a missing or non-integer field gives a JsError.
   */
  val centralSituationTypeRead: Reads[(Int, Int)] = (
    (JsPath \ "siteId").read[Int] and
    (JsPath \ "typeSite").read[Int]
  ).tupled

  val centralIdRead: Reads[Int] =
    (JsPath \ "id").read[Int]

  val centralRead: Reads[Int] =
    (JsPath \ "idCentral").read[Int]

  /**
   * Tuple order is (id, siteId), so {"id": 7, "siteId": 3} yields (7, 3).
   */
  val centralAssignmentRead: Reads[(Int, Int)] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "siteId").read[Int]
  ).tupled

  /**
   * Compiles only with an implicit Reads[CentralSituationInput] in scope for the nested object.
   */
  val centralSituationInputRead: Reads[(Int,CentralSituationInput)] = (
    (JsPath \ "idCentralSituation").read[Int] and
      (JsPath \ "centralSituation").read[CentralSituationInput]
  ).tupled

  /**
   * The id uses get[Int], so a NULL id fails the row, while NULL elsewhere becomes None.
   */
  val parser: RowParser[CentralSituation] = {
    get[Int]("idcentralesituation") ~
      get[Option[Int]]("codesite") ~
      get[Option[Int]]("typesite") ~
      get[Option[String]]("libellesite") ~
      get[Option[Int]]("idcentrale") ~
      get[Option[Int]]("codeetat") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") ~
      get[Option[Int]]("codecampagne") ~
      get[Option[Int]]("codeevenement") ~
      get[Option[Int]]("codegestionnaire") map {
      // Binding order must match the columns above; swapping same-typed neighbours like siteCode
      // and siteType still compiles.
      case idCentralSituation ~ siteCode~ siteType ~ siteName ~ idCentral ~ statusCode ~ comment ~ situationDate ~
        situationEndDate ~ campaignCode ~ eventCode ~ administratorCode =>
        CentralSituation(idCentralSituation, siteCode, siteType, siteName, idCentral, statusCode, comment, situationDate, situationEndDate, campaignCode, eventCode, administratorCode)
    }
  }
}
