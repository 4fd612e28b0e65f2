/*
 * Reads, creates and deletes a campaign's string selections. Every method takes the caller's
 * implicit connection, so a delete followed by a create can share one connection.
 */
package fr.belrabex.daeau.campaign.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.campaign.anorms.AnormCampaignSelectionDao

@ImplementedBy(classOf[AnormCampaignSelectionDao])
trait CampaignSelectionDao {
  def getWC(id: Double)(implicit c: Connection) : Seq[String]
  def createWC(id: Double, selections: Seq[String])(implicit c: Connection) : Int
  def deleteWC(id: Double)(implicit c: Connection) : Int
}
