/*
 * Represents one subscription situation and converts it between three forms: database rows through
 * an Anorm row parser, API input through toSubscriptionSituation, and JSON through a Play format
 * and readers. The parser and the JSON format produce the same case class, so a value loaded from
 * SQL can be written straight back out as JSON. The readers split request payloads into a user
 * plus a situation, an id plus an input, or a bare id.
 */
package fr.belrabex.daeau.materiel.domain.model.subscription

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.materiel.domain.Input.SubscriptionSituationInput
import anorm.RowParser
import anorm.SqlParser._
import anorm.~
import play.api.libs.json._
import play.api.libs.functional.syntax._
import org.joda.time.DateTime

/**
 * Only the identifier is required; every other field is optional, so a null column or a missing
 * JSON key becomes None.
 */
case class SubscriptionSituation(idSubscriptionSituation: Int,
                             siteCode: Option[Int],
                             siteType: Option[Int],
                             siteName: Option[String],
                             idSubscription: Option[Int],
                             statusCode: Option[Int],
                             comment: Option[String],
                             situationDate: Option[DateTime],
                             situationEndDate: Option[DateTime],
                             campaignCode: Option[Int],
                             eventCode: Option[Int],
                             administratorCode: Option[Int])

object SubscriptionSituation {
  /**
   * Columns are read by name; only idabonnementsituation must be non-null, and any other null
   * column yields None.
   */
  val parser: RowParser[SubscriptionSituation] = {
      get[Int]("idabonnementsituation") ~
      get[Option[Int]]("codesite") ~
      get[Option[Int]]("typesite") ~
      get[Option[String]]("libellesite") ~
      get[Option[Int]]("idabonnement") ~
      get[Option[Int]]("codeetat") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") ~
      get[Option[Int]]("codecampagne") ~
      get[Option[Int]]("codeevenement") ~
      get[Option[Int]]("codegestionnaire") map {
      // The pattern binds values in the same order as the column chain above, so adding a column
      // means extending both in step.
      case idSubscriptionSituation ~ siteCode ~ typeSite ~ siteName ~ idSubscription ~ codeStatus ~ comment ~ situationDate ~
        situationEndDate ~ codeCampaign ~ codeEvent ~ codeAdministrator =>
        SubscriptionSituation(idSubscriptionSituation, siteCode, typeSite, siteName, idSubscription, codeStatus,
          comment, situationDate, situationEndDate, codeCampaign, codeEvent, codeAdministrator)
    }
  }

  def toSubscriptionSituation(id: Int, subscriptionSituationInput: SubscriptionSituationInput) : SubscriptionSituation = {
    // The caller's id is used as the identifier, and idSubscription is wrapped in Option to fit
    // the optional field.
    val subscriptionSituation = SubscriptionSituation(id,subscriptionSituationInput.siteCode,
      subscriptionSituationInput.siteType,subscriptionSituationInput.siteName,Option(subscriptionSituationInput.idSubscription),
      subscriptionSituationInput.statusCode,subscriptionSituationInput.comment,subscriptionSituationInput.situationDate,
      subscriptionSituationInput.situationEndDate,subscriptionSituationInput.campaignCode,subscriptionSituationInput.eventCode,
      subscriptionSituationInput.administratorCode)
    subscriptionSituation
  }

  implicit val subscriptionSituationFormat: Format[SubscriptionSituation] = Jsonx.formatCaseClass[SubscriptionSituation]
  /**
   * This must stay below subscriptionSituationFormat, because object vals initialise in order and
   * this reader captures that implicit when it is built. Moving it earlier would capture a null
   * format. For example, {"user": "u", "input": {...}} yields ("u", situation).
   */
  val inputRead: Reads[(String, SubscriptionSituation)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "input").read[SubscriptionSituation]
    ).tupled

  val subscriptionSituationRead: Reads[Int] = (JsPath \ "idsubscriptionsituation").read[Int]

  /**
   * This reads the camel-case keys idSubscriptionSituation and subscriptionSituation, unlike the
   * all-lowercase key read just above.
   */
  val subscriptionSituationInputRead: Reads[(Int, SubscriptionSituationInput)] = (
    (JsPath \ "idSubscriptionSituation").read[Int] and
      (JsPath \ "subscriptionSituation").read[SubscriptionSituationInput]
    ).tupled

  val subscriptionIdRead: Reads[Int] = (JsPath \ "id").read[Int]
}
