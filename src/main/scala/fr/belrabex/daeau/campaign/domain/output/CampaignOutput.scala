/*
 * Builds a JSON-ready view of a Campaign with an extra list of selection strings. Its play-json
 * Format is derived by a macro, so JSON keys follow the case class field names.
 */
package fr.belrabex.daeau.campaign.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.campaign.model.Campaign
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Holds 23 fields: every Campaign field copied here plus selections, which comes from the caller.
 * Only id and selections are non-optional.
 */
case class CampaignOutput(
    id: Double,
    requestType: Option[String],
    codificationContext: Option[String],
    name: Option[String],
    beginningApplication: Option[String],
    endingApplication: Option[String],
    marketRef: Option[String],
    comment: Option[String],
    contributorCode: Option[String],
    contactName: Option[String],
    recipientCode: Option[String],
    payerCode: Option[String],
    samplerCode: Option[String],
    supportCode: Option[String],
    campaignType: Option[Int],
    authorizedBancarisation: Option[String],
    contactCode: Option[Int],
    updateLogin: Option[String],
    updateDate: Option[DateTime],
    statut: Option[Int],
    administratorCode: Option[Int],
    stationType: Option[Long],
    selections: Seq[String]
)

object CampaignOutput {
  // more than 22 fields, so the play-json-extensions macro is used
  implicit val format: Format[CampaignOutput] = Jsonx.formatCaseClass[CampaignOutput]

  /**
   * Copies the campaign's fields one by one and attaches the given selections unchanged.
   */
  def toOutput(campaign: Campaign, selections: Seq[String]): CampaignOutput = {
    // Arguments are positional. If fields are reordered, this call must be reordered too, because
    // swapping two Option[String] arguments still compiles.
    new CampaignOutput(campaign.id, campaign.requestType,
      campaign.codificationContext, campaign.name, campaign.beginningApplication, campaign.endingApplication,
      campaign.marketRef, campaign.comment, campaign.contributorCode, campaign.contactName, campaign.recipientCode,
      campaign.payerCode, campaign.samplerCode, campaign.supportCode, campaign.campaignType,
      campaign.authorizedBancarisation, campaign.contactCode, campaign.updateLogin, campaign.updateDate,
      campaign.statut, campaign.administratorCode, campaign.stationType, selections)
  }
}
