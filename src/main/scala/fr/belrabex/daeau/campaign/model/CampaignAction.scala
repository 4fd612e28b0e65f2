/*
 * Turns a SQL result row into a campaign action record and gives that record a JSON format. The
 * row parser reads columns by position, not by name, so any query it is applied to must select its
 * seventeen columns in the order the case class declares its fields.
 */
package fr.belrabex.daeau.campaign.model
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.Format

/**
 * Only the installation and campaign ids are required; every other field is an Option, so a null
 * column becomes None instead of failing the row.
 */
case class CampaignAction(idInstallation: Long,
                            idCampaign: Long,
                            responsible: Option[Long],
                            comment: Option[String],
                            deadline: Option[Int],
                            localisation: Option[Long],
                            category: Option[Long],
                            risk: Option[Long],
                            interventionType: Option[Long],
                            equipmentType: Option[Long],
                            code: Option[String],
                            installationName: Option[String],
                            installationType: Option[Int],
                            cityCode: Option[String],
                            city: Option[String],
                            campaignName: Option[String],
                            campaignStartDate: Option[String]
                           )

object CampaignAction {
  implicit val parser: RowParser[CampaignAction] = {
    // Anorm positions start at 1, so column 1 feeds idInstallation and column 17 feeds
    // campaignStartDate.
    get[Long](1) ~
      get[Long](2)~
      get[Option[Long]](3)~
      get[Option[String]](4)~
      get[Option[Int]](5)~
      get[Option[Long]](6)~
      get[Option[Long]](7)~
      get[Option[Long]](8)~
      get[Option[Long]](9)~
      get[Option[Long]](10)~
      get[Option[String]](11)~
      get[Option[String]](12)~
      get[Option[Int]](13)~
      get[Option[String]](14)~
      get[Option[String]](15)~
      get[Option[String]](16)~
      get[Option[String]](17) map {
      // The chained ~ results are taken apart in the same left-to-right order they were read.
      case idInstallation ~ idCampaign ~ responsible ~ comment  ~ deadline ~ localisation ~ category ~ risk ~ interventionType ~ equipmentType ~ code ~ installationName ~ installationType ~ cityCode ~ city ~campaignName ~campaignStartDate=>
        CampaignAction(idInstallation, idCampaign, responsible, comment, deadline, localisation, category, risk, interventionType, equipmentType, code, installationName, installationType, cityCode, city, campaignName,campaignStartDate )
    }
  }
  /**
   * JSON keys follow the case class field names.
   */
  implicit val formatCampaignParameter: Format[CampaignAction] = Jsonx.formatCaseClass[CampaignAction]
}
