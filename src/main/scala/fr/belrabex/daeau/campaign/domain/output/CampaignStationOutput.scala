/*
 * Turns one row of a campaign-station query into a CampaignStationOutput and lets the same class
 * go to and from JSON. The parser reads ten named columns, chains them with ~, and unpacks the
 * chain into the constructor; the implicit Format handles JSON.
 */
package fr.belrabex.daeau.campaign.domain.output

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * The Some(1) default only applies to direct construction: the parser always passes the nbtournees
 * value, so a NULL there yields None.
 */
case class CampaignStationOutput(
  campaignId          : Double,
  stationId           : Option[Double],
  visitOrder          : Option[Double],
  visitDate           : Option[DateTime],
  access              : Option[String],
  contactPhone        : Option[String],
  todo                : Option[String],
  stationType         : Option[Long],
  stationValidated    : Boolean,
  previsionalVisitNumber : Option[Int] = Some (1)
)

object CampaignStationOutput {
  /**
   * codecampagne and stationvalide are read as non-optional, so a NULL in either makes the row
   * parse fail; NULLs in the other columns become None.
   */
  val parser: RowParser[CampaignStationOutput] = {
    get[Double]("codecampagne") ~
      get[Option[Double]]("codesite") ~
      get[Option[Double]]("ordrepassage") ~
      get[Option[DateTime]]("datepassage") ~
      get[Option[String]]("acces") ~
      get[Option[String]]("telcontact") ~
      get[Option[String]]("afaire") ~
      get[Option[Long]]("typestation") ~
      get[Boolean]("stationvalide") ~
      get[Option[Int]]("nbtournees") map {
      // The pattern's order must match the ~ chain above, because position, not name, decides
      // which value fills which field.
      case campaignId ~ stationId ~ visitOrder ~ visitDate ~ access ~ contactPhone ~ todo ~ stationType ~ stationValidated ~ previsionalVisitNumber
      => CampaignStationOutput(campaignId, stationId, visitOrder, visitDate, access, contactPhone, todo, stationType, stationValidated, previsionalVisitNumber)
    }
  }
  /**
   * JSON keys follow the case class field names, such as campaignId, not the SQL column names.
   */
  implicit val formatCampaignStationOutput: Format[CampaignStationOutput] =
    Jsonx.formatCaseClass[CampaignStationOutput]
}
