/*
 * Holds a central unit record whose fields are all optional, plus the play-json codecs for it. The
 * Format handles the bare record, and a Reads takes a body that pairs the record with a user
 * string.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._
import play.api.libs.json._
import org.joda.time.DateTime

case class CentralInput (
  id : Option[Int],
  reference : Option[String],
  centralType : Option[Int],
  providerId : Option[Int],
  comment : Option[String],
  purchaseDate : Option[DateTime],
  warrantyTime : Option[Int],
  manufactureDate : Option[DateTime],
  serialNumber : Option[String],
  thresholdOverrun : Option[String],
  manufacturerId : Option[Int],
  updateDate : Option[DateTime],
  callFrequency : Option[Int],
  callHour : Option[Int],
  updateLogin : Option[String],
  referentLogin : Option[String],
  pileNumber : Option[Int],
  powerSupplyType : Option[Int],
  transmissionVolume : Option[Int],
  administrator : Option[Int],
  desiccant : Option[String],
  networkCode : Option[Int],
  supplyTime : Option[Int],
  telecomType : Option[Int],
  jobexecutionid : Option[Int],
  managerCode : Option[Int] = None
)
object CentralInput {
  /**
   * Jsonx is used because the class has 26 fields, more than play-json's own macros accept.
   */
  implicit val centralInputFormat: Format[CentralInput] = Jsonx.formatCaseClass[CentralInput]
  /**
   * Kept after the Format: this strict val picks up that implicit when built and would get null if
   * declared first. A missing "user" or "central" key yields a JsError.
   */
  val centralInputRead : Reads[(String, CentralInput)] = ((JsPath \ "user").read[String] and (JsPath \ "central").read[CentralInput]).tupled
}
