/*
 * Declares campaign data access, bound by default through Guice to the Anorm implementation.
 * Campaigns are keyed by a Double id and listed by station type, a Long, and user name. Methods
 * ending in WithConnection take an implicit java.sql.Connection from the caller, so they run on a
 * connection it already holds, while their siblings take none. The piezometry, pluviometry,
 * quality, hydrometry and installation families each have the same three progression methods: all
 * campaigns of a type for a user, one campaign by id, and one by id on the caller's connection.
 */
package fr.belrabex.daeau.campaign.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.campaign.anorms.AnormCampaignDao
import fr.belrabex.daeau.campaign.domain.{CampaignEDILABO, CampaignQueryParams}
import fr.belrabex.daeau.campaign.domain.input.CampaignInput
import fr.belrabex.daeau.campaign.domain.output.{CampaignOutput, CampaignProgressionOutput}
import fr.belrabex.daeau.campaign.model.{Campaign, CampaignAction, CampaignInstallationWithStats}

/**
 * Guice falls back to this class only when no module binds the trait explicitly.
 */
@ImplementedBy(classOf[AnormCampaignDao])
trait CampaignDao {
  def getCampaignTypeWithConnection(id: Double)(implicit c: Connection) : Option[String]
  def get(id: Double, user: String) : Option[CampaignOutput]
  def getWithConnection(id: Double, user: String)(implicit c: Connection) : Option[CampaignOutput]
  def getAll(stationType: Long, user: String) : Seq[Campaign]
  def getAllWithConnection(stationType: Long, user: String)(implicit c: Connection) : Seq[Campaign]
  def getByStation(stationId: Double, stationType: Long, user: String) : Seq[Campaign]
  def getCampaignsIdWithConnection(stationType: Long, user: String)(implicit c: Connection) : Seq[Double]
  def getCampaignEDILABO(id: Double): Option[CampaignEDILABO]
  /**
   * Unlike update and delete, which return a single Int, insert returns a pair whose first element
   * has the same Double type as campaign ids.
   */
  def insert(stationType: Long, campaign: CampaignInput, user: String) : (Double, Int)
  def update(id: Double, campaign: CampaignInput, user: String) : Int
  def delete(id: Double) : Int
  def piezometryCampaignsProgression(stationType: Long, user: String) : Seq[CampaignProgressionOutput]
  def piezometryCampaignProgression(id: Double) : CampaignProgressionOutput
  def piezometryCampaignProgressionWithConnection(id: Double)(implicit c: Connection) : CampaignProgressionOutput
  def pluviometryCampaignsProgression(stationType: Long, user: String) : Seq[CampaignProgressionOutput]
  def pluviometryCampaignProgression(id: Double) : CampaignProgressionOutput
  def pluviometryCampaignProgressionWithConnection(id: Double)(implicit c: Connection) : CampaignProgressionOutput
  def qualityCampaignsProgression(stationType: Long, user: String) : Seq[CampaignProgressionOutput]
  def qualityCampaignProgression(id: Double) : CampaignProgressionOutput
  def qualityCampaignProgressionWithConnection(id: Double)(implicit c: Connection) : CampaignProgressionOutput
  def hydrometryCampaignsProgression(stationType: Long, user: String) : Seq[CampaignProgressionOutput]
  def hydrometryCampaignProgression(id: Double) : CampaignProgressionOutput
  def hydrometryCampaignProgressionWithConnection(id: Double)(implicit c: Connection) : CampaignProgressionOutput
  def installationCampaignsProgression(stationType: Long, user: String) : Seq[CampaignProgressionOutput]
  def installationCampaignProgression(id: Double) : CampaignProgressionOutput
  def installationCampaignProgressionWithConnection(id: Double)(implicit c: Connection) : CampaignProgressionOutput
  /**
   * Because the defaulted queryParams comes before user, a caller leaving it out must pass user by
   * name, e.g. getInstallationCampaigns(user = "x"); the same holds for getCampaignsActions.
   */
  def getInstallationCampaigns(queryParams: Option[CampaignQueryParams] = None, user: String): Seq[CampaignInstallationWithStats]
  def getCampaignsActions(queryParams: Option[CampaignQueryParams] = None, user: String): Seq[CampaignAction]

}
