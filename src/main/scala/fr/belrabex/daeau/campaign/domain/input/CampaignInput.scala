/*
 * Decodes campaign request JSON. CampaignInput holds the campaign's fields, all optional. Its
 * companion provides a Format for the whole object, plus Reads that pull the keys stationType, id
 * and user into tuples, alone or combined. The campaign Reads use that Format for the nested
 * campaign key.
 */
package fr.belrabex.daeau.campaign.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Every field is an Option; nothing here requires any of them to be set.
 */
case class CampaignInput(
  requestType: Option[String],
  codificationContext: Option[String],
  name: Option[String],
  beginningApplication: Option[String],
  endingApplication: Option[String],
  marketRef: Option[String],
  comment: Option[String],
  contributorCode: Option[String],
  contactName: Option[String],
  recipientCode: Option[String],
  payerCode: Option[String],
  samplerCode: Option[String],
  supportCode: Option[String],
  campaignType: Option[Int],
  authorizedBancarisation: Option[String],
  contactCode: Option[Int],
  updateLogin: Option[String],
  updateDate: Option[DateTime],
  statut: Option[Int],
  administratorCode: Option[Int],
  stationType: Option[Long],
  selections: Option[Seq[String]]
)

object CampaignInput {
  implicit val formatCampaign : Format[CampaignInput] = Jsonx.formatCaseClass[CampaignInput]
  /**
   * The id is decoded as a Double, so a JSON value 12 yields 12.0; a missing id key makes the read
   * fail rather than default.
   */
  val idRead: Reads[Double] = (JsPath \ "id").read[Double]
  val stationTypeRead: Reads[Long] = (JsPath \ "stationType").read[Long]
  val stationTypeAndIdRead: Reads[(Long, Double)] = (
    (JsPath \ "stationType").read[Long] and
      (JsPath \ "id").read[Double]
    ).tupled
  val stationTypeAndUserRead: Reads[(Long, String)] = (
    (JsPath \ "stationType").read[Long] and
      (JsPath \ "user").read[String]
    ).tupled
  val stationTypeAndIdAndUserRead: Reads[(Long, Double, String)] = (
    (JsPath \ "stationType").read[Long] and
      (JsPath \ "id").read[Double] and
      (JsPath \ "user").read[String]
    ).tupled
  val idAndUserRead: Reads[(Double, String)] = (
      (JsPath \ "id").read[Double] and
        (JsPath \ "user").read[String]
    ).tupled
  /**
   * The campaign key is read through the implicit formatCampaign above; if any of the three keys
   * is missing, the read fails and reports the errors.
   */
  val campaignAndStationTypeAndUserRead: Reads[(Long, CampaignInput, String)] = (
    (JsPath \ "stationType").read[Long] and
      (JsPath \ "campaign").read[CampaignInput] and
      (JsPath \ "user").read[String]
    ).tupled
  val campaignAndIdAndUserRead: Reads[(Double, CampaignInput, String)] = (
    (JsPath \ "id").read[Double] and
      (JsPath \ "campaign").read[CampaignInput] and
      (JsPath \ "user").read[String]
    ).tupled
}
