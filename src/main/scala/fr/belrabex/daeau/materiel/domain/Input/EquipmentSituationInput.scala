/*
 * Holds an equipment situation record and its Play JSON Format, derived so it can be read from and
 * written to JSON.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only idEquipment is required; every other field is an Option, so a situation may carry any
 * subset of site, status, date, campaign and administrator data.
 */
case class EquipmentSituationInput(
                                    siteCode: Option[Int],
                                    siteType: Option[Int],
                                    siteName: Option[String],
                                    idEquipment: Int,
                                    statusCode: Option[Int],
                                    comment: Option[String],
                                    situationDate: Option[DateTime],
                                    situationEndDate: Option[DateTime],
                                    campaignCode: Option[Int],
                                    eventCode: Option[Int],
                                    jobexecutionid: Option[Int],
                                    administratorCode: Option[Int]
                                  )
object EquipmentSituationInput {
  /**
   * Placed in the companion object so Play JSON finds this Format implicitly wherever this type is
   * serialized.
   */
  implicit val equipmentSituationInputFormat: Format[EquipmentSituationInput] = Jsonx.formatCaseClass[EquipmentSituationInput]
}
