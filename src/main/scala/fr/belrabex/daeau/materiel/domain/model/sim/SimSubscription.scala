/*
 * Converts a SIM-to-subscription link between JSON and database rows. The companion gives a JSON
 * format for the whole record, small Reads that extract ids or a user/input pair from request
 * bodies, and an Anorm parser mapping French-named columns to the fields.
 */
package fr.belrabex.daeau.materiel.domain.model.sim

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class SimSubscription (idSim: Int, idSubscription: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                            comment: Option[String] = None, jobExecutionId: Option[Int] = None, updateDate: Option[DateTime] = None,
                            updateLogin: Option[String] = None, managerCode: Option[Int] = None)

object  SimSubscription {
  implicit val simSubscriptionFormat: Format[SimSubscription] = Jsonx.formatCaseClass[SimSubscription]
  /**
   * {"user":"u","input":{...}} yields ("u", SimSubscription(...)).
   */
  val inputRead: Reads[(String, SimSubscription)] = ((JsPath \ "user").read[String] and (JsPath \ "input").read[SimSubscription]).tupled

  /**
   * The key is lowercase "idsim", unlike "idSim" in read below.
   */
  val simSubscriptionRead: Reads[Int] = (JsPath \ "idsim").read[Int]
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
  val read: Reads[(Int, Int)] = ((JsPath \ "idSim").read[Int] and (JsPath \ "idSubscription").read[Int]).tupled

  val parser: RowParser[SimSubscription] = {
    // Optional columns map SQL NULL to None; a null or missing id fails the row.
    get[Int]("idsim") ~
      get[Int]("idabonnement") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("jobexecutionid") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[Int]]("codegestionnaire") map {

      // Pattern order must match the get chain above.
      case idSim~idSubscription~startDate~endDate~comment~jobExecutionId~updateDate~updateLogin~managerCode =>
        SimSubscription(idSim, idSubscription, startDate, endDate, comment, jobExecutionId, updateDate, updateLogin, managerCode)
    }
  }
}
