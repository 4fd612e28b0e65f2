/*
 * Models a record of one required parameter code plus optional fraction, unit, support and place
 * codes, built from SQL rows through Anorm and converted to and from JSON.
 */
package fr.belrabex.daeau.campaign.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import play.api.libs.json.Format

case class CampaignParameterPlan (parameterCode: String,
                                  fractionCode: Option[String],
                                  unitCode: Option[String],
                                  supportCode: Option[String],
                                  placeCode: Option[String]) {

}

object CampaignParameterPlan {
  implicit val parser: RowParser[CampaignParameterPlan] = {
    // A null or absent codeparametre makes the row fail to parse, while nulls in the other four
    // columns become None.
    get[String]("codeparametre") ~
      get[Option[String]]("codefraction") ~
      get[Option[String]]("codeunite") ~
      get[Option[String]]("codesupport") ~
      get[Option[String]]("codelieu") map {
      case parameterCode ~ fractionCode ~ unitCode ~ supportCode ~ placeCode
      => CampaignParameterPlan(parameterCode, fractionCode, unitCode, supportCode, placeCode)
    }
  }

  // Missing optional fields read as None; null-valued fields are left out when writing
  implicit val format: Format[CampaignParameterPlan] = Jsonx.formatCaseClass[CampaignParameterPlan]
}
