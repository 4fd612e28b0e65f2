/*
 * Turns a subscription situation into a case class from either a database row, through an anorm
 * parser, or JSON, through a Play format. A second reader pairs that JSON with an optional SIM id.
 */
package fr.belrabex.daeau.materiel.domain.Input

import anorm.SqlParser.get
import anorm.~
import org.joda.time.DateTime

case class SubscriptionSituationInput(siteCode: Option[Int], siteType: Option[Int], siteName: Option[String],
                                      idSubscription: Int, statusCode: Option[Int], comment: Option[String],
                                      situationDate: Option[DateTime], situationEndDate: Option[DateTime],
                                      campaignCode: Option[Int],
                                      eventCode:Option[Int], jobexecutionid:Option[Int], administratorCode: Option[Int])

object SubscriptionSituationInput {
  val parser = {
    // Each getter reads one column by name. The chain's order must match the destructuring pattern
    // below. Only idabonnement is read as a plain Int, so a null there fails the row parse.
    get[Option[Int]]("codesite") ~
      get[Option[Int]]("typesite") ~
      get[Option[String]]("libellesite") ~
      get[Int]("idabonnement") ~
      get[Option[Int]]("codeetat") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") ~
      get[Option[Int]]("codecampagne") ~
      get[Option[Int]]("codeevenement") ~
      get[Option[Int]]("jobexecutionid") ~
      get[Option[Int]]("codegestionnaire") map {
      // The chained ~ values nest as left-associated pairs, so this pattern takes them apart in
      // the same order as the getters.
      case siteCode ~ siteType ~ siteName ~ idSubscription ~ statusCode ~ comment ~ situationDate ~
        situationEndDate ~ campaignCode ~ eventCode ~ jobexecutionid ~administratorCode =>
        SubscriptionSituationInput(siteCode, siteType, siteName, idSubscription, statusCode, comment,
          situationDate, situationEndDate, campaignCode, eventCode, jobexecutionid,administratorCode)
    }
  }
  import ai.x.play.json.Jsonx
  import play.api.libs.json.{Format, JsPath, Reads}
  import play.api.libs.functional.syntax._

  /**
   * The JSON keys follow the Scala field names, not the SQL column names.
   */
  implicit val subscriptionSituationInputFormat: Format[SubscriptionSituationInput] = Jsonx.formatCaseClass[SubscriptionSituationInput]
  /**
   * This reads an object like {"subscriptionSituation": {...}, "idSim": 5}, using the implicit
   * format above. An absent or null idSim becomes None.
   */
  val subscriptionSituationInputAndIdSimRead: Reads[(SubscriptionSituationInput, Option[Int])] = (
    (JsPath \ "subscriptionSituation").read[SubscriptionSituationInput] and
      (JsPath \ "idSim").readNullable[Int]
    ).tupled
}
