/*
 * Builds a campaign-plan record for EDILABO output. The companion's toOutput copies the id,
 * campaign id and dates from a CampaignPlan and attaches the selection, stations, parameters and
 * supports the caller has already resolved. An implicit Jsonx-derived Play JSON format serializes
 * the result.
 */
package fr.belrabex.daeau.campaign.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.campaign.model.CampaignPlan
import fr.belrabex.daeau.quality.domain.QualitometerEDILABO
import fr.belrabex.daeau.quality.model.ParameterSelection
import fr.belrabex.daeau.referentials.parameter.domain.ParameterEDILABO
import fr.belrabex.daeau.referentials.support.domain.SupportEDILABO
import org.joda.time.DateTime

case class CampaignPlanEDILABO(id: Long, campaignId: Long, startDate: DateTime, endDate: DateTime, selection: Option[ParameterSelection],
                               stationsPlan: Seq[QualitometerEDILABO], parametersPlan: Seq[ParameterEDILABO], supports: Seq[SupportEDILABO])

object CampaignPlanEDILABO {
  /**
   * Performs no lookups or filtering, so every sequence comes out exactly as passed in.
   */
  def toOutput(campaignPlan: CampaignPlan, selection: Option[ParameterSelection], stationsPlan: Seq[QualitometerEDILABO],
               parametersPlan: Seq[ParameterEDILABO], supports: Seq[SupportEDILABO]) : CampaignPlanEDILABO = {
    CampaignPlanEDILABO(campaignPlan.id, campaignPlan.campaignId, campaignPlan.startDate, campaignPlan.endDate, selection, stationsPlan, parametersPlan,
      supports)
  }

  /**
   * Derivation compiles only if implicit JSON formats exist for DateTime, ParameterSelection and
   * each EDILABO element type.
   */
  implicit val format = Jsonx.formatCaseClass[CampaignPlanEDILABO]
}
