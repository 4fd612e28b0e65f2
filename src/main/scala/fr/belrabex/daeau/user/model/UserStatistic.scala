/*
 * Turns database rows into UserStatistic values with an Anorm row parser and writes them as JSON;
 * a separate reader takes only a login from incoming JSON.
 */
package fr.belrabex.daeau.user.model

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, Writes}

case class UserStatistic(id: Option[Int], login: String, statisticDate: DateTime, eventType: String, module: String,
                         value: Option[String])

object UserStatistic {
  /**
   * Column names differ from field names: "datestat" fills statisticDate, "evenement" fills
   * eventType and "version" fills value, so a null version gives None.
   */
  implicit val parser: RowParser[UserStatistic] = {
    get[Option[Int]]("id") ~
      get[String]("login") ~
      get[DateTime]("datestat") ~
      get[String]("evenement") ~
      get[String]("module") ~
      get[Option[String]]("version") map {
      case id ~ login ~ statisticDate ~ eventType ~ module ~ value =>
        UserStatistic(id, login, statisticDate, eventType, module, value)
    }
  }

  /**
   * Yields only the login string, not a full UserStatistic.
   */
  val read: Reads[String] =
    (JsPath \ "login").read[String]

  /**
   * writeNullable leaves out the id and value keys when they are None.
   */
  implicit val userStatisticWrite: Writes[UserStatistic] = (
    (JsPath \ "id").writeNullable[Int] and
      (JsPath \ "login").write[String] and
      (JsPath \ "statisticDate").write[DateTime] and
      (JsPath \ "eventType").write[String] and
      (JsPath \ "module").write[String] and
      (JsPath \ "value").writeNullable[String]
    )(unlift(UserStatistic.unapply))

}
