/*
 * Maps one campaign-visit database row into a case class through an Anorm row parser, and derives
 * a Play JSON format so the parsed rows can be serialized and read back as JSON.
 */
package fr.belrabex.daeau.campaign.domain

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json._
import ai.x.play.json.Jsonx

case class InstallationVisit(idCampaign: Option[Long], idVisit: Option[Long], campaignName: Option[String],
                             startDate: Option[DateTime], endDate: Option[DateTime],
                          visitStatus: Option[Long])

object InstallationVisit {

  implicit val parser: RowParser[InstallationVisit] = {
    // Columns are read by 1-based position, not by name, so the query must select them in this
    // order; each column is an Option, so SQL NULL becomes None.
    get[Option[Long]](1) ~
      get[Option[Long]](2) ~
      get[Option[String]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[DateTime]](5) ~
      get[Option[Long]](6) map {
      case idCampaign ~ idVisit ~ campaignName ~ startDate ~ endDate ~ visitStatus =>
        InstallationVisit(idCampaign, idVisit, campaignName, startDate, endDate, visitStatus)
    }
  }

  implicit val accessibilitesWrites: Format[InstallationVisit]= Jsonx.formatCaseClass[InstallationVisit]
}
