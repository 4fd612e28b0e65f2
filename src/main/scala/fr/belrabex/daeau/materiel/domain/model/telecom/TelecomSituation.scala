/*
 * Models one telecom situation record and converts it between JSON, a database row and an input
 * object. The companion holds a JSON format for the whole record, small readers that pull ids or
 * id pairs out of request bodies, a builder from an input plus an id, and an Anorm row parser.
 * Every field but the situation id is optional.
 */
package fr.belrabex.daeau.materiel.domain.model.telecom

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import fr.belrabex.daeau.materiel.domain.Input.TelecomSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._
import anorm._

case class TelecomSituation(idTelecomSituation : Int, siteCode : Option[Int], siteType : Option[Int], siteName : Option[String],
                            idTelecom : Option[Int], statusCode : Option[Int], comment : Option[String], situationDate : Option[DateTime],
                            situationEndDate : Option[DateTime], campaignCode : Option[Int], eventCode : Option[Int], administratorCode : Option[Int])

object TelecomSituation {
  /**
   * JSON keys are the case class field names as written.
   */
  implicit val telecomSituationFormat: Format[TelecomSituation] = Jsonx.formatCaseClass[TelecomSituation]

  /**
   * The id comes from the caller, not the input, and idTelecom is wrapped in Some, so built
   * records always carry a telecom id.
   */
  def toTelecomSituation(id: Int, telecomSituationInput: TelecomSituationInput): TelecomSituation = {
    TelecomSituation(
      id,
      telecomSituationInput.siteCode,
      telecomSituationInput.siteType,
      telecomSituationInput.siteName,
      Some(telecomSituationInput.idTelecom),
      telecomSituationInput.statusCode,
      telecomSituationInput.comment,
      telecomSituationInput.situationDate,
      telecomSituationInput.situationEndDate,
      telecomSituationInput.campaignCode,
      telecomSituationInput.eventCode,
      telecomSituationInput.administratorCode
    )
  }

  val telecomSituationRead : Reads[Int] = (__ \ "idTelecomSituation").read[Int]
  /**
   * Expects a body such as {"idTelecomSituation": 5, "telecomSituation": {...}}; a missing key
   * gives a JsError.
   */
  val telecomSituationInputRead : Reads[(Int, TelecomSituationInput)] = ((__ \ "idTelecomSituation").read[Int] and (__ \ "telecomSituation").read[TelecomSituationInput]).tupled
  val telecomSituationTypeRead : Reads[(Int, Int)] = ((__ \ "siteId").read[Int] and (__ \ "typeSite").read[Int]).tupled
  val telecomIdRead : Reads[Int] = (__ \ "id").read[Int]
  /**
   * Same tuple shape as telecomSituationTypeRead but reads the keys "id" and "siteId".
   */
  val telecomAssignmentRead : Reads[(Int, Int)] = ((__ \ "id").read[Int] and (__ \ "siteId").read[Int]).tupled
  val telecomRead : Reads[Int] = (__ \ "idTelecom").read[Int]

  val parser: RowParser[TelecomSituation] = {
    // Nullable columns are read as Option, so NULL becomes None; a NULL idtelecomsituation fails
    // the row.
    get[Int]("idtelecomsituation") ~
      get[Option[Int]]("codesite") ~
      get[Option[Int]]("typesite") ~
      get[Option[String]]("libellesite") ~
      get[Option[Int]]("idtelecom") ~
      get[Option[Int]]("codeetat") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") ~
      get[Option[Int]]("codecampagne") ~
      get[Option[Int]]("codeevenement") ~
      get[Option[Int]]("codegestionnaire")
  } map {
    // Bindings follow the column chain by position, so swapping two same-typed columns would
    // compile but mix their values.
    case idTelecomSituation ~ siteCode ~ siteType ~ siteName ~ idTelecom ~ statusCode ~ comment ~ situationDate ~
      situationEndDate ~ campaignCode ~ eventCode ~ administratorCode =>
      TelecomSituation(idTelecomSituation, siteCode, siteType, siteName, idTelecom, statusCode, comment, situationDate,
        situationEndDate, campaignCode, eventCode, administratorCode)
  }

}
