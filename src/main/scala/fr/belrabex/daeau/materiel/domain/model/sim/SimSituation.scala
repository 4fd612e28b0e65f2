/*
 * Models one SIM situation record and converts it between a request input, JSON and a database
 * row. toSimSituation joins an input to an id the caller supplies, the implicit format serializes
 * the case class, and the parser builds it from a query row. The other Reads pull bare ids or id
 * pairs out of JSON bodies.
 */
package fr.belrabex.daeau.materiel.domain.model.sim

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.belrabex.daeau.materiel.domain.Input.SimSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, _}

case class SimSituation (
  idSimSituation: Int,
  siteCode: Option[Int],
  siteType: Option[Int],
  siteName: Option[String],
  idSim: Option[Int],
  statusCode: Option[Int],
  comment: Option[String],
  situationDate: Option[DateTime],
  situationEndDate: Option[DateTime],
  campaignCode: Option[Int],
  eventCode: Option[Int],
  administratorCode: Option[Int]
)

object SimSituation {

  def toSimSituation(id: Int, simSituationInput: SimSituationInput): SimSituation = {
    // The id comes from the caller, not the input; idSim is the only field wrapped in Option here,
    // while the rest pass through unchanged.
    val simSituation: SimSituation = new SimSituation(id, simSituationInput.siteCode, simSituationInput.siteType,
      simSituationInput.siteName, Option(simSituationInput.idSim), simSituationInput.statusCode,
      simSituationInput.comment, simSituationInput.situationDate, simSituationInput.situationEndDate,
      simSituationInput.campaignCode, simSituationInput.eventCode, simSituationInput.administratorCode)
    simSituation
  }
  implicit val simSituationFormat = Jsonx.formatCaseClass[SimSituation]

  val simSituationRead: Reads[Int] = (JsPath \ "idSimSituation").read[Int]
  val simIdRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Values come out in the listed order, so {"siteId":3,"typeSite":1} reads as (3, 1); a missing
   * or non-integer key fails the whole read.
   */
  val simSituationTypeRead: Reads[(Int, Int)] =
    ((JsPath \ "siteId").read[Int] and
      (JsPath \ "typeSite").read[Int]).tupled
  val simAssignmentRead: Reads[(Int, Int)] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "siteId").read[Int]).tupled
  val simRead: Reads[Int] = (JsPath \ "idSim").read[Int]
  val simSituationInputRead: Reads[(Int, SimSituationInput)] =
    ((JsPath \ "idSimSituation").read[Int] and
    (JsPath \ "simSituation").read[SimSituationInput]).tupled

  val parser: RowParser[SimSituation] = {
    // Every column but idsimsituation is read as Option, so SQL NULL becomes None; a NULL
    // idsimsituation fails the row.
    get[Int]("idsimsituation") ~
      get[Option[Int]]("codesite") ~
      get[Option[Int]]("typesite") ~
      get[Option[String]]("libellesite") ~
      get[Option[Int]]("idsim") ~
      get[Option[Int]]("codeetat") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") ~
      get[Option[Int]]("codecampagne") ~
      get[Option[Int]]("codeevenement") ~
      get[Option[Int]]("codegestionnaire") map {
      // Values bind in column order and must match the constructor's order, since neighbouring
      // fields share types and a swap would still compile.
      case idsimsituation ~ codesite ~ typesite ~ libellesite ~ idsim ~ codeetat ~ commentaire ~ datesituation ~ datefinsituation ~ codecampagne ~ codeevenement ~ codegestionnaire =>
        SimSituation(idsimsituation, codesite, typesite, libellesite, idsim, codeetat, commentaire, datesituation, datefinsituation, codecampagne, codeevenement, codegestionnaire)
    }
  }
}
