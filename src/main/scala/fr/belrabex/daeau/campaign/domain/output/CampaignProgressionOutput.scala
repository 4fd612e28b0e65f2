package fr.belrabex.daeau.campaign.domain.output

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

/** Progress summary of a campaign.
  *
  * @param startDate Campaign start date (optional).
  * @param endDate Campaign end date (optional).
  */
case class CampaignProgressionOutput(id: Double, nbStation: Int, 
                                   nbStationValidated: Int, startDate: Option[DateTime], 
                                   endDate: Option[DateTime], progressTotal: Int, progress: Int)

object CampaignProgressionOutput {
  /**
   * Kept in the companion object so implicit search finds it without an import.
   */
  implicit val formatCampaignStation: Format[CampaignProgressionOutput] =
    // JSON keys follow the field names, so renaming a field changes the wire format.
    Jsonx.formatCaseClass[CampaignProgressionOutput]
}
