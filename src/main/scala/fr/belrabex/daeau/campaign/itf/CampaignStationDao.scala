/*
 * Declares access to the stations attached to campaigns, with a default Guice binding to the Anorm
 * implementation. Listing methods exist per station family, both across all of a user's campaigns
 * and for a single campaign id. Each count method takes the caller's implicit connection and a
 * campaign id, so several counts can be read on one connection.
 */
package fr.belrabex.daeau.campaign.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.campaign.anorms.AnormCampaignStationDao
import fr.belrabex.daeau.campaign.domain.input.CampaignStationInput
import fr.belrabex.daeau.campaign.domain.output.CampaignStationOutput
import fr.belrabex.daeau.campaign.model.CampaignStation

@ImplementedBy(classOf[AnormCampaignStationDao])
trait CampaignStationDao {
  def getAll(stationType: Long, user: String) : Seq[CampaignStation]
  def getAllCampaignPiezometer(user: String) : Seq[CampaignStationOutput]
  def getAllCampaignPluviometer(user: String) : Seq[CampaignStationOutput]
  def getAllCampaignQualitometer(user: String) : Seq[CampaignStationOutput]
  def getAllCampaignHydrometer(user: String) : Seq[CampaignStationOutput]
  def getAllCampaignInstallation(user: String) : Seq[CampaignStationOutput]
  /**
   * Stations are inserted for a campaign id and a station type together, whereas delete and
   * deleteWithConnection take only the campaign id.
   */
  def insert(campaignId: Double, stationType: Long, campaignStations: Seq[CampaignStationInput]) : Int
  def delete(campaignId: Double) : Int
  def deleteWithConnection(campaignId: Double)(implicit c: Connection) : Int
  def getCampaignPiezometer(campaignId: Double, user: String) : Seq[CampaignStationOutput]
  def getCampaignPluviometer(campaignId: Double, user: String) : Seq[CampaignStationOutput]
  def getCampaignQualitometer(campaignId: Double, user: String) : Seq[CampaignStationOutput]
  def getCampaignHydrometer(campaignId: Double, user: String) : Seq[CampaignStationOutput]
  def getCampaignInstallation(campaignId: Double, user: String) : Seq[CampaignStationOutput]
  def countPiezometerWithConnection(campaignId: Double) (implicit c: Connection): Int
  def countPluviometerWithConnection(campaignId: Double) (implicit c: Connection): Int
  def countQualitometerWithConnection(campaignId: Double) (implicit c: Connection): Int
  /**
   * countAnalysisWithConnection has no matching listing or validated method. It takes the campaign
   * id like the per-family counts.
   */
  def countAnalysisWithConnection(campaignId: Double) (implicit c: Connection): Int
  def countHydrometerWithConnection(campaignId: Double) (implicit c: Connection): Int
  def countInstallationWithConnection(campaignId: Double) (implicit c: Connection): Int
  /**
   * The piezometer, pluviometer, hydrometer and installation validated counts take an event type
   * string besides the campaign id.
   */
  def countPiezometerValidatedWithConnection(campaignId: Double, eventType: String) (implicit c: Connection): Int
  def countPluviometerValidatedWithConnection(campaignId: Double, eventType: String) (implicit c: Connection): Int
  /**
   * The qualitometer count is the exception: it takes no event type and returns two Ints instead
   * of one.
   */
  def countQualitometerValidatedWithConnection(campaignId: Double) (implicit c: Connection): (Int, Int)
  def countHydrometerValidatedWithConnection(campaignId: Double, eventType: String) (implicit c: Connection): Int
  def countInstallationValidatedWithConnection(campaignId: Double, eventType: String) (implicit c: Connection): Int
}
