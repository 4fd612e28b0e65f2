/*
 * Holds a campaign's numeric code with its optional request type and parameter-list code, and
 * gives an implicit Anorm row parser that builds one from a result row.
 */
package fr.belrabex.daeau.campaign.domain

import anorm.{RowParser, SqlParser, ~}

case class CampaignEDILABO(
  id: Double,
  requestType: Option[String],
  parameterListCode: Option[String])

object CampaignEDILABO {
  implicit val parser: RowParser[CampaignEDILABO] = {
      SqlParser.get[Double]("codecampagne") ~
      SqlParser.get[Option[String]]("typedemande") ~
      SqlParser.get[Option[String]]("codelisteparametres") map {
      case id~requestType~parameterListCode =>
        CampaignEDILABO(id, requestType, parameterListCode)
    }
  }
}
