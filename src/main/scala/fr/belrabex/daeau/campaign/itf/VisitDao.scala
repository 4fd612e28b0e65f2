/*
 * Declares visit access keyed by a campaign id and installation id pair. getVisit returns a
 * VisitWithLinks directly, while getVisitWithoutCreate returns an Option, None when nothing is
 * found. Updates go by visit id and user, on the method's own terms or on the caller's connection
 * through updateVisitWC.
 */
package fr.belrabex.daeau.campaign.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.campaign.anorms.AnormVisitDao
import fr.belrabex.daeau.campaign.domain.{CampaignVisit, InstallationVisit, VisitWithLinks}

@ImplementedBy(classOf[AnormVisitDao])
trait VisitDao {
  def getVisit(idCampaign: Long, idInstallation: Long) : VisitWithLinks
  def getVisitWithoutCreate(idCampaign: Long, idInstallation: Long) : Option[VisitWithLinks]
  def updateVisit(idVisit: Long, user: String, visit: VisitWithLinks) : Int
  def updateVisitWC(idVisit: Long, user: String, visit: VisitWithLinks)(implicit c: Connection) : Int
  def deleteVisit(idCampaign: Long, idInstallation: Long) : Int
  def getInstallationVisits(idInstallation: Long) : Seq[InstallationVisit]
  def getCampaignVisits(idCampaign: Long) : Seq[CampaignVisit]
  def getOfflineVisits(user: String) : Seq[VisitWithLinks]
}
