/*
 * Holds one dated plan of a campaign, parsed from a database row and convertible to and from JSON.
 */
package fr.belrabex.daeau.campaign.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime
import play.api.libs.json.Format

case class CampaignPlan(
  id: Long,
  campaignId: Long,
  startDate: DateTime,
  endDate: DateTime,
  selection: Option[String]
)

object CampaignPlan {
  /**
   * A null codeselection yields None, while a null in any other column fails the parse.
   */
  implicit val parser : RowParser[CampaignPlan] = {
    get[Long]("id") ~
      get[Long]("codecampagne") ~
      get[DateTime]("datedebut") ~
      get[DateTime]("datefin") ~
      get[Option[String]]("codeselection") map {
      case id ~ campaignId ~ startDate ~ endDate ~ selection =>
        CampaignPlan(id, campaignId, startDate, endDate, selection)
    }
  }

  /**
   * JSON keys follow the Scala field names, not the database column names.
   */
  implicit val format: Format[CampaignPlan] = Jsonx.formatCaseClass[CampaignPlan]
}
