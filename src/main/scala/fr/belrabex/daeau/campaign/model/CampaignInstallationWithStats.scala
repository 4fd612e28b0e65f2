/*
 * Turns one SQL result row of campaign data plus its station counts into a case class, and
 * supplies the implicit JSON format used to serialize it.
 */
package fr.belrabex.daeau.campaign.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime
import play.api.libs.json.Format

case class CampaignInstallationWithStats (idCampaign: Long, name: Option[String],
                                          startDate: Option[String], endDate: Option[String],
                                          contactCode: Option[Int], updateDate: Option[DateTime],
                                          campaignType: Option[Int], nbStation: Long,
                                          nbStationValidated: Long, campaignStatus: Option[Int])

object CampaignInstallationWithStats {
  /**
   * JSON keys are the Scala field names such as idCampaign and nbStation, not the SQL column names
   * read by the parser below.
   */
  implicit val formatCampaignParameter: Format[CampaignInstallationWithStats] =
    Jsonx.formatCaseClassUseDefaults[CampaignInstallationWithStats]

  /**
   * Only codecampagne and the two station counts are read as plain Long, so a NULL there fails the
   * row, while NULL in any other column becomes None.
   */
  implicit val parser: RowParser[CampaignInstallationWithStats] = {
      get[Long]("codecampagne") ~
      get[Option[String]]("libelle") ~
      get[Option[String]]("datedebutapplication") ~
      get[Option[String]]("datefinapplication") ~
      get[Option[Int]]("codecontact") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[Int]]("typecampagne") ~
      get[Long]("nbstations") ~
      get[Long]("nbstationvalidated") ~
      get[Option[Int]]("statut") map {
      // The ~ pattern must list values in the same order as the column chain above.
      case idCampaign ~ name ~ startDate ~ endDate ~ contactCode ~ updateDate ~ campaignType ~ nbStation ~
        nbStationValidated ~ campaignStatus =>
        CampaignInstallationWithStats(idCampaign, name, startDate, endDate, contactCode, updateDate, campaignType,
          nbStation, nbStationValidated, campaignStatus)
    }
  }
}
