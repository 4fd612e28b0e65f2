/*
 * Packages a campaign plan for JSON output, pairing the plan's own fields with station ids and
 * parameter plans that the caller supplies separately.
 */
package fr.belrabex.daeau.campaign.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.campaign.model.{CampaignParameterPlan, CampaignPlan}
import org.joda.time.DateTime
import play.api.libs.json._

case class CampaignPlanOutput (id: Long,
                              campaignId: Long,
                              startDate: DateTime,
                              endDate: DateTime,
                              selection: Option[String],
                              stationsPlan: Seq[Long],
                              parametersPlan: Seq[CampaignParameterPlan])

object CampaignPlanOutput {
  /**
   * Id, campaign id, dates and selection come from the plan; the two lists are taken as given.
   */
  def toOutput(campaignPlan: CampaignPlan,
               stationsPlan: Seq[Long],
               parametersPlan: Seq[CampaignParameterPlan]): CampaignPlanOutput =
    new CampaignPlanOutput(campaignPlan.id, campaignPlan.campaignId, campaignPlan.startDate, campaignPlan.endDate,
      campaignPlan.selection, stationsPlan, parametersPlan)
  /**
   * Jsonx derives the format from the fields, so DateTime and CampaignParameterPlan need implicit
   * formats.
   */
  implicit val format: Format[CampaignPlanOutput] = Jsonx.formatCaseClass[CampaignPlanOutput]
}
