/*
 * Reads and inserts a campaign's parameters by campaign id. Deletion alone takes an implicit
 * connection from the caller, so it runs on a connection the caller already holds.
 */
package fr.belrabex.daeau.campaign.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.campaign.anorms.AnormCampaignParameterDao
import fr.belrabex.daeau.campaign.domain.input.CampaignParameterInput
import fr.belrabex.daeau.campaign.model.CampaignParameter

@ImplementedBy(classOf[AnormCampaignParameterDao])
trait CampaignParameterDao {
  def get(id: Double) : Seq[CampaignParameter]
  def insert(id: Double, parameters: Seq[CampaignParameterInput]) : Int
  def deleteWithConnection(id: Double)(implicit c: Connection) : Int
}
