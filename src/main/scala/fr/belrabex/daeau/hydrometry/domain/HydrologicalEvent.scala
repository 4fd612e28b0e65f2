/*
 * Maps hydrological event records between database rows and JSON. An Anorm row parser builds the
 * case class from snake-free lowercase column names, and a Jsonx-derived format reads and writes
 * it using the Scala field names as JSON keys. Extra small readers pull a station id, a campaign
 * id, or an event paired with a user string out of a request body.
 */
package fr.belrabex.daeau.hydrometry.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Only code and number are required; every other field defaults to None, so JSON or code may omit
 * them. The 26 fields exceed the 22-field limit of Play's standard format macros.
 */
case class HydrologicalEvent(code: Double, number: Double, date: Option[DateTime] = None, volt: Option[Double] = None,
                             comment: Option[String] = None, chgtpiles: Option[String] = None,
                             graph: Option[String] = None, bankExport: Option[String] = None,
                             eventType: Option[String] = None, problem: Option[String] = None,
                             solution: Option[String] = None, eventHour: Option[DateTime] = None,
                             razstation: Option[String] = None, valeurcalee: Option[Double] = None,
                             sondeTemperature: Option[Double] = None, centralTemperature: Option[Double] = None,
                             contactCode: Option[Int] = None, ns: Option[Double] = None, nc: Option[Double] = None,
                             closeDate: Option[DateTime] = None, campaignCode: Option[Int] = None,
                             updateLogin: Option[String] = None, updateDate: Option[DateTime] = None,
                             startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                             jobExecutionId: Option[Long] = None)

object HydrologicalEvent {
  /**
   * A column that is SQL NULL parses to None for Option columns, but fails the row for codestation
   * or numero, which are read as plain Double.
   */
  val parser = {
    get[Double]("codestation") ~
      get[Double]("numero") ~
      get[Option[DateTime]]("dateevenement") ~
      get[Option[Double]]("volt") ~
      get[Option[String]]("commentaires") ~
      get[Option[String]]("chgtpiles") ~
      get[Option[String]]("graphique") ~
      get[Option[String]]("exportbanque") ~
      get[Option[String]]("type") ~
      get[Option[String]]("probleme") ~
      get[Option[String]]("solution") ~
      get[Option[DateTime]]("heureevenement") ~
      get[Option[String]]("razstation") ~
      get[Option[Double]]("valeurcalee") ~
      get[Option[Double]]("temperaturesonde") ~
      get[Option[Double]]("temperaturecentrale") ~
      get[Option[Int]]("codecontact") ~
      get[Option[Double]]("ns") ~
      get[Option[Double]]("nc") ~
      get[Option[DateTime]]("datecloture") ~
      get[Option[Int]]("codecampagne") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[Long]]("jobexecutionid") map {
      // The pattern binds values by position, so its order must match the chain of get calls above
      // exactly.
      case code ~ number ~ date ~ volt ~ comment ~ chgtpiles ~ graph ~ bankExport ~ eventType ~ problem ~ solution ~
        eventHour ~ razstation ~ valeurcalee ~ sondeTemperature ~ centralTemperature ~ contactCode ~ ns ~ nc ~
        closeDate ~ campaignCode ~ updateLogin ~ updateDate ~ startDate ~ endDate ~ jobExecutionId =>
      HydrologicalEvent(code, number, date, volt, comment, chgtpiles, graph, bankExport, eventType, problem, solution,
        eventHour, razstation, valeurcalee, sondeTemperature, centralTemperature, contactCode, ns, nc, closeDate,
        campaignCode, updateLogin, updateDate, startDate, endDate, jobExecutionId)
    }
  }

  /**
   * Reads and Writes both come from one Jsonx Format, so a JSON round trip keeps the same keys.
   */
  implicit val hydrologicalEventReads: Reads[HydrologicalEvent] = Jsonx.formatCaseClass[HydrologicalEvent]

  implicit val hydrologicalEventWrites: Writes[HydrologicalEvent] = Jsonx.formatCaseClass[HydrologicalEvent]

  /**
   * Reads the station code as a Double, matching the type of the code field.
   */
  val codeStationRead: Reads[Double] = (JsPath \ "id").read[Double]

  /**
   * Reads the campaign id as an Int, matching the element type of campaignCode.
   */
  val codeCampaignnRead: Reads[Int] = (JsPath \ "idCampaign").read[Int]

  /**
   * Expects a body such as {"hydrologicalEvent": {"code": 1, "number": 2}, "user": "x"}, and fails
   * if either key is missing.
   */
  val hydrologicalEventUserReads: Reads[(HydrologicalEvent, String)] = (
    (JsPath \ "hydrologicalEvent").read[HydrologicalEvent] and
      (JsPath \ "user").read[String]
    ).tupled

}
