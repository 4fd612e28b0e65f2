/*
 * Declares campaign planning access, keyed by Long ids rather than the Double ids used elsewhere
 * in the campaign DAOs. A plan is created from a campaign id and a list of plan inputs. Station
 * and parameter plans hang off a plan id and are read, written and deleted through the caller's
 * implicit connection, the WC suffix.
 */
package fr.belrabex.daeau.campaign.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.campaign.anorms.AnormCampaignPlanningDao
import fr.belrabex.daeau.campaign.domain.CampaignPlanEDILABO
import fr.belrabex.daeau.campaign.domain.input.CampaignPlanInput
import fr.belrabex.daeau.campaign.domain.output.CampaignPlanOutput
import fr.belrabex.daeau.campaign.model.CampaignParameterPlan

@ImplementedBy(classOf[AnormCampaignPlanningDao])
trait CampaignPlanningDao {
  def getPlan(id: Long): Seq[CampaignPlanOutput]
  def getStationsPlanWC(id: Long)(implicit c: Connection) : Seq[Long]
  def getParametersPlanWC(id: Long)(implicit c: Connection) : Seq[CampaignParameterPlan]
  /**
   * Takes the campaign id, while the two WC creators below take the plan's own id.
   */
  def createPlan(campaignId: Long, campaignsPlan: Seq[CampaignPlanInput]) : Int
  def createStationsPlanWC(planifId: Long, stationsId: Seq[Long])(implicit c: Connection) : Int
  def createParametersPlanWC(planifId: Long, parametersPlan: Seq[CampaignParameterPlan])(implicit c: Connection) : Int
  def deleteCampaignPlanWC(id: Long)(implicit c: Connection) : Int
  def getPlanEDILABO(id: Long): Seq[CampaignPlanEDILABO]
}
