/*
 * Turns each SQL row of campaign parameter columns into a case class through an Anorm row parser,
 * and derives a JSON Format for that class with Jsonx.
 */
package fr.belrabex.daeau.campaign.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.Format

case class CampaignParameter(campaignId: Double, parameterCode: Option[String], unitCode: Option[String],
                             placeCode: Option[String], fractionCode: Option[String],
                             supportCode: Option[String], frequency: Option[String])

object CampaignParameter {
  val parser: RowParser[CampaignParameter] = {
    // Columns are looked up by name, and only codecampagne must be non-null; each of the other
    // columns yields None when null.
    get[Double]("codecampagne") ~
    get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~
      get[Option[String]]("codelieu") ~
      get[Option[String]]("codefraction") ~
      get[Option[String]]("codesupport") ~
      get[Option[String]]("frequence") map {
      case campaignId ~ parameterCode ~ unitCode ~ placeCode ~ fractionCode ~ supportCode ~ frequency =>
        CampaignParameter(campaignId, parameterCode, unitCode, placeCode, fractionCode, supportCode, frequency)
    }
  }

  /**
   * JSON keys follow the Scala field names, not the SQL column names.
   */
  implicit val formatCampaignParameter: Format[CampaignParameter] = Jsonx.formatCaseClass[CampaignParameter]
}
