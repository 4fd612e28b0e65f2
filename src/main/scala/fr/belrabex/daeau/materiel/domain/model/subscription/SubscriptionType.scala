/*
 * Describes a subscription type whose fields are all optional, and converts it to and from JSON
 * and from SQL result rows.
 */
package fr.belrabex.daeau.materiel.domain.model.subscription

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime

case class SubscriptionType (materielType: Option[Int],
                             name: Option[String],
                             startDate: Option[DateTime],
                             endDate: Option[DateTime],
                             updateDate: Option[DateTime],
                             updateLogin: Option[String])

object SubscriptionType {
  implicit val format = Jsonx.formatCaseClass[SubscriptionType]

  val parser: RowParser[SubscriptionType] = {
    // Each column is read as an Option, so a SQL NULL becomes None instead of failing the row.
    get[Option[Int]]("type") ~
      get[Option[String]]("libelle") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") map {
      // The order of this pattern must match the order of the column chain above, because fields
      // are matched by position.
      case materielType ~ name ~ startDate ~ endDate ~ updateDate ~ updateLogin =>
        SubscriptionType(materielType, name, startDate, endDate, updateDate, updateLogin)
    }
  }
}
