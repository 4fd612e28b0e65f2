/*
 * Holds one campaign planning period (dates, optional selection, station ids, parameter plans)
 * with a JSON format, plus readers for a campaign id and its plannings.
 */
package fr.belrabex.daeau.campaign.domain.input

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.campaign.model.CampaignParameterPlan
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class CampaignPlanInput(startDate: DateTime, endDate: DateTime, selection: Option[String], stationsPlan: Seq[Long],
                             parametersPlan: Seq[CampaignParameterPlan])
object CampaignPlanInput{
  implicit val format: Format[CampaignPlanInput] = Jsonx.formatCaseClass[CampaignPlanInput]
  val idRead: Reads[Long] = (JsPath \ "id").read[Long]
  /**
   * Needs both "id" and "plannings"; if either is missing or mistyped the read fails as a whole
   * and yields no tuple.
   */
  val insertRead: Reads[(Long, Seq[CampaignPlanInput])] = (
    (JsPath \ "id").read[Long] and
      (JsPath \ "plannings").read[Seq[CampaignPlanInput]]
  ).tupled

}
