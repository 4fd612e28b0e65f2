/*
 * Describes a pluviometry event as a case class with one required integer code and many optional
 * fields, and gives it a JSON format. Three Reads decode wrapper objects that carry an event with
 * a user string and id, or just an event id with a station id.
 */
package fr.belrabex.daeau.pluviometry.domain.input

import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, _}

/**
 * Only code has no default, so PluviometryEventInput(5) is a valid event with every other field
 * None.
 */
case class PluviometryEventInput (
  code: Int,
  date: Option[DateTime] = None,
  volt: Option[Double] = None,
  nc: Option[Double] = None,
  comment: Option[String] =  None,
  chgtpiles: Option[String] = None,
  graph: Option[String] = None,
  bankExport: Option[String] = None,
  eventType: Option[String] = None,
  problem: Option[String] = None,
  solution: Option[String] = None,
  eventHour: Option[DateTime] = None,
  razstation: Option[String] = None,
  valeurcalee: Option[Double] = None,
  sondeTemperature: Option[Double] = None,
  centralTemperature: Option[Double] = None,
  contactCode: Option[Int] = None,
  closeDate: Option[DateTime] = None,
  campaignCode: Option[Int] = None,
  updateDate: Option[DateTime] = None,
  updateLogin: Option[String] = None,
  params: Option[String] = None,
  startDate: Option[DateTime] = None,
  endDate: Option[DateTime] = None,
  downloadData: Option[Boolean] = None,
  transmissionPowerSupplyUpdate: Option[Boolean] = None,
  transmissionTest: Option[Boolean] = None,
  calibrationUpdate: Option[Boolean] = None,
  sensorPowerSupplyUpdate: Option[Boolean] = None,
  transmissionPowerSupplyReplacementDate: Option[DateTime]= None,
  sensorVoltage: Option[Double]= None,
  sensorPowerSupplyReplacementDate: Option[DateTime] = None,
  replaceDesiccant: Option[Boolean] = None,
  replaceORings: Option[Boolean] = None,
  firmwareUpdate: Option[Boolean] = None,
  ns: Option[Double] = None)

object PluviometryEventInput {
  /**
   * The Reads below decode their "event" value through this implicit.
   */
  implicit val format: Format[PluviometryEventInput] = Jsonx.formatCaseClass[PluviometryEventInput]

  /**
   * Both keys are required reads, so a body missing "event" or "user" yields a JsError.
   */
  val eventRead: Reads[(PluviometryEventInput, String)] = (
    (JsPath \ "event").read[PluviometryEventInput] and
      (JsPath \ "user").read[String]
    ).tupled

  /**
   * For {"event":{"code":3},"id":7,"user":"u"} this yields (event with code 3, 7, "u"), in
   * combinator order.
   */
  val eventAndIdRead: Reads[(PluviometryEventInput, Int, String)] = (
    (JsPath \ "event").read[PluviometryEventInput] and
      (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]
    ).tupled

  /**
   * Reads two ints and ignores any event body.
   */
  val eventIdAndStationIdRead: Reads[(Int, Int)] = (
    (JsPath \ "eventId").read[Int] and
      (JsPath \ "stationId").read[Int]
    ).tupled
}
