/*
 * Maps a SIM situation record to and from JSON, and adds a reader that pairs such a record with an
 * optional subscription id.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

/**
 * Only idSim is required; every other field is an Option.
 */
case class SimSituationInput(  siteCode: Option[Int],
                               siteType: Option[Int],
                               siteName: Option[String],
                               idSim: Int,
                               statusCode: Option[Int],
                               comment: Option[String],
                               situationDate: Option[DateTime],
                               situationEndDate: Option[DateTime],
                               campaignCode: Option[Int],
                               eventCode: Option[Int],
                               jobexecutionid: Option[Int],
                               administratorCode: Option[Int])
/**
 * readNullable makes the second element of the pair None both when "idSubscription" is missing and
 * when it is null, so {"simSituation":{…},"idSubscription":null} yields (situation, None).
 */
object SimSituationInput {
  /**
   * This implicit must stay above the tuple reader, which uses it for the "simSituation" branch.
   * Object vals initialise in order, so if it came later it would still be null when that reader
   * is built.
   */
  implicit val simSituationInputFormat: Format[SimSituationInput] = Jsonx.formatCaseClass[SimSituationInput]

  // Reads a situation under "simSituation" together with an optional "idSubscription"
  val simSituationInputAndIdSubscriptionRead: Reads[(SimSituationInput, Option[Int])] = (
    (JsPath \ "simSituation").read[SimSituationInput] and
      (JsPath \ "idSubscription").readNullable[Int]
    ).tupled
}
