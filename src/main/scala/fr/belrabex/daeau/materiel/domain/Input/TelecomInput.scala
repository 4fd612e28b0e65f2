/*
 * Defines a telecom equipment record whose fields are all optional, plus Play JSON handling for
 * it. The format is derived from the case class, and the second reader uses it to parse a request
 * body that pairs a user string with one record.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Because every field is an Option, a JSON object missing any key still parses; only warantyLength
 * has a default, so code constructing the record may omit it.
 */
case class TelecomInput(id: Option[Int],
                        telecomType: Option[Int],
                        reference: Option[String],
                        serialNumber: Option[String],
                        comment: Option[String],
                        openDate: Option[DateTime],
                        providerId: Option[Int],
                        updateDate: Option[DateTime],
                        updateLogin: Option[String],
                        loginReferent: Option[String],
                        manufacturerId: Option[Int],
                        transmissionVolume: Option[Int],
                        administrator: Option[Int],
                        purchaseDate: Option[DateTime],
                        imei: Option[String],
                        networkCode: Option[Int],
                        digitalLine: Option[Boolean],
                        supplyTime: Option[Int],
                        telecomMode: Option[Int],
                        powerSupplyType: Option[Int],
                        pileNumber: Option[Int],
                        desiccant: Option[String],
                        jobexecutionid: Option[Int],
                        warantyLength : Option[Int] = None)

object TelecomInput {
  // Reads collect the errors of every field; writes leave out null fields
  implicit val telecomFormat: Format[TelecomInput] = Jsonx.formatCaseClass[TelecomInput]

  /**
   * Expects a body like {"user": "...", "telecom": {...}}, and fails unless both keys are present.
   * The nested read picks up telecomFormat when this val is built, so telecomFormat must stay
   * declared above it.
   */
  val telecomInputRead: Reads[(String, TelecomInput)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "telecom").read[TelecomInput]
    ).tupled
}
