/*
 * Describes one quality-station event as it arrives in JSON and decodes it into a typed value. The
 * companion's implicit Reads picks up each JSON key and builds the case class through its
 * generated apply, so callers parsing a request body get either the event or a JsError listing the
 * bad paths.
 */
package fr.belrabex.daeau.quality.domain.input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

/**
 * Only code and date are required. Every other field is optional, and all but campaignCode default
 * to None. campaignCode has no default, so building this class directly in Scala must pass it,
 * even if only as None.
 */
case class QualitometerEventInput(code: Double,
                                  date: DateTime,
                                  volt: Option[Double] = None,
                                  comment: Option[String] = None,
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
                                  ns: Option[Double] = None,
                                  nc: Option[Double] = None,
                                  campaignCode: Option[Int])

object QualitometerEventInput {
  /**
   * The combined readers feed apply positionally, so their order must match the constructor's
   * parameter order. A missing or null optional key yields None, while a missing code or date, or
   * any value of the wrong type, fails the whole read.
   */
  implicit val reads: Reads[QualitometerEventInput] = (
      (JsPath \ "code").read[Double] and
      (JsPath \ "date").read[DateTime] and
      (JsPath \ "volt").readNullable[Double] and
      (JsPath \ "comment").readNullable[String] and
      (JsPath \ "chgtpiles").readNullable[String] and
      (JsPath \ "graph").readNullable[String] and
      (JsPath \ "bankExport").readNullable[String] and
      (JsPath \ "eventType").readNullable[String] and
      (JsPath \ "problem").readNullable[String] and
      (JsPath \ "solution").readNullable[String] and
      (JsPath \ "eventHour").readNullable[DateTime] and
      (JsPath \ "razstation").readNullable[String] and
      (JsPath \ "valeurcalee").readNullable[Double] and
      (JsPath \ "sondeTemperature").readNullable[Double] and
      (JsPath \ "centralTemperature").readNullable[Double] and
      (JsPath \ "contactCode").readNullable[Int] and
      (JsPath \ "ns").readNullable[Double] and
      (JsPath \ "nc").readNullable[Double] and
      (JsPath \ "campaignCode").readNullable[Int]
    )(QualitometerEventInput.apply _)
}
