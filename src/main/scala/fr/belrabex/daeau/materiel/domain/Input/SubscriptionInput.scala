/*
 * Defines the JSON form of a subscription record, plus a reader for a body that pairs that record
 * with a user name.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Every field is optional, so a partial record can still be built; only volumetransmission has a
 * default, so code that constructs the class may omit it.
 */
case class SubscriptionInput(
                              idSubscription: Option[Int],
                              managerCode: Option[Int],
                              networkCode: Option[Int],
                              numLine: Option[String],
                              numPath: Option[String],
                              operatorCode: Option[Int],
                              subscriptionType: Option[Int],
                              openingDate: Option[DateTime],
                              closingDate: Option[DateTime],
                              comment: Option[String],
                              jobExecutionId: Option[Int],
                              updateDate: Option[DateTime],
                              updateLogin: Option[String],
                              volumetransmission: Option[Int] = None
                            )

object SubscriptionInput {
  /**
   * Keep this above subscriptionInputRead, which uses it implicitly; if it were declared later, it
   * would still be null when that reader is built.
   */
  implicit val subscriptionFormat: Format[SubscriptionInput] = Jsonx.formatCaseClass[SubscriptionInput]
  /**
   * Expects {"user": ..., "subscription": {...}}; a missing or non-string user, or a bad
   * subscription, gives a JsError instead of the tuple.
   */
  val subscriptionInputRead: Reads[(String, SubscriptionInput)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "subscription").read[SubscriptionInput]
    ).tupled
}
