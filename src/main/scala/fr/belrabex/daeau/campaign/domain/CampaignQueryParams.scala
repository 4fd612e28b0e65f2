/*
 * Bundles optional campaign search filters into one value that converts to and from JSON through
 * the companion's implicit Format.
 */
package fr.belrabex.daeau.campaign.domain

import play.api.libs.json._
import ai.x.play.json.Jsonx

/**
 * Every field is optional, and only actionsStatus has a default, Some(0), when the class is built
 * without it.
 */
case class CampaignQueryParams
( search: Option[String],
  startDate: Option[String],
  endDate: Option[String],
  campaignType: Option[Long],
  campaignStatus: Option[Long],
  installationType: Option[Long],
  city: Option[String],
  category: Option[Long],
  deadline: Option[Long],
  interventionType: Option[Long],
  responsible: Option[Long],
  installation: Option[Long],
  actionsStatus: Option[Long] = Some(0)
)

object CampaignQueryParams {
  implicit val format: Format[CampaignQueryParams] = Jsonx.formatCaseClass[CampaignQueryParams]
}
