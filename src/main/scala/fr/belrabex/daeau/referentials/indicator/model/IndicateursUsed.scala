/*
 * Holds mid and iid with an optional last-update user and time, parsed from SQL rows.
 */
package fr.belrabex.daeau.referentials.indicator.model

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime

case class IndicateursUsed(
  mid: Int,
  iid: Int,
  usermaj: Option[String] = None,
  datemaj: Option[DateTime] = None
)

object IndicateursUsed {

  def parser: RowParser[IndicateursUsed] = {
    // A NULL usermaj or datemaj becomes None, while a NULL mid or iid fails the parse.
    get[Int]("mid") ~
      get[Int]("iid") ~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj") map {
      case mid ~ iid ~ usermaj ~ datemaj => IndicateursUsed(mid, iid, usermaj, datemaj)
    }
  }
}
