/*
 * Lists a campaign's files by its Double id, with a default Guice binding to the Anorm
 * implementation.
 */
package fr.belrabex.daeau.campaign.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.campaign.anorms.AnormCampaignFileDao
import fr.belrabex.daeau.campaign.domain.output.CampaignFileOutput

@ImplementedBy(classOf[AnormCampaignFileDao])
trait CampaignFileDao {
  def getAll(id: Double) : Seq[CampaignFileOutput]
}
