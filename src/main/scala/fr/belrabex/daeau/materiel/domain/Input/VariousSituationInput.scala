/*
 * Carries one situation of a various materiel, as received in JSON: only idVarious is required,
 * and every other field, from site and status to dates, campaign, event, job, administrator and
 * distribution, may be absent. The companion object supplies the Play JSON Format used to read and
 * write it.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

case class VariousSituationInput(
                                  siteCode: Option[Int],
                                  siteType: Option[Int],
                                  siteName: Option[String],
                                  idVarious: Int,
                                  statusCode: Option[Int],
                                  comment: Option[String],
                                  situationDate: Option[DateTime],
                                  situationEndDate: Option[DateTime],
                                  campaignCode: Option[Int],
                                  eventCode: Option[Int],
                                  jobexecutionid: Option[Int],
                                  administratorCode: Option[Int],
                                  distribution: Option[Double]
                                )

object VariousSituationInput {
  /**
   * Keys are the field names. An absent Option field reads as None, while a missing idVarious or a
   * value of the wrong type makes the read fail.
   */
  implicit val variousSituationInputFormat: Format[VariousSituationInput] = Jsonx.formatCaseClass[VariousSituationInput]
}
