/*
 * Turns a six-column SQL row, where any column may be NULL, into a campaign visit record and
 * converts that record to and from JSON, both as implicits.
 */
package fr.belrabex.daeau.campaign.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json._

case class InstallationVisitMode(idCampaign: Option[Long],
                                 idVisit: Option[Long],
                                 campaignName: Option[String],
                                 startDate: Option[String],
                                 endDate: Option[String],
                                 visitStatus: Option[Long])

object InstallationVisitMode {
  implicit val parser: RowParser[InstallationVisitMode] = {
    // Columns are read by 1-based position, so the query must select them in field order; a NULL
    // column gives None.
    SqlParser.get[Option[Long]](1) ~
      SqlParser.get[Option[Long]](2) ~
      SqlParser.get[Option[String]](3) ~
      SqlParser.get[Option[String]](4) ~
      SqlParser.get[Option[String]](5) ~
      SqlParser.get[Option[Long]](6) map {
      case idCampaign ~ idVisit ~ campaignName ~ startDate ~ endDate ~ visitStatus =>
        InstallationVisitMode(idCampaign, idVisit, campaignName, startDate, endDate, visitStatus)
    }
  }

  /**
   * Being a Format, this both reads and writes JSON.
   */
  implicit val accessibilitesWrites: Format[InstallationVisitMode] = Jsonx.formatCaseClass[InstallationVisitMode]
}
