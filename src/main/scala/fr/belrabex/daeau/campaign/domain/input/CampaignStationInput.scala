/*
 * Defines the JSON format for one station entry of a campaign, and a reader that takes a user, an
 * id, a station type and a list of such entries from one JSON object.
 */
package fr.belrabex.daeau.campaign.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Json._
import play.api.libs.json._

case class CampaignStationInput (stationId: Double,
                                 visitOrder: Option[Double],
                                 visitDate: Option[DateTime],
                                 access: Option[String],
                                 contactPhone: Option[String],
                                 todo: Option[String])

object CampaignStationInput {
  /**
   * Field names come from the case class. insertRead uses this implicit to parse each element of
   * "stations".
   */
  implicit val formatCampaignStation: Format[CampaignStationInput] = Jsonx.formatCaseClass[CampaignStationInput]

  /**
   * Fails as a whole if any of the four keys is missing or mistyped.
   */
  val insertRead: Reads[(String, Double, Long, Seq[CampaignStationInput])] = (
    (__ \ "user").read[String] and
      (__ \ "id").read[Double] and
      (__ \ "stationType").read[Long] and
      (__ \ "stations").read[Seq[CampaignStationInput]]).tupled
}
