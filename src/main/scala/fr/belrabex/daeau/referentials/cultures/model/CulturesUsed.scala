/*
 * Models a row that pairs a tid with a cid, plus an optional user and time of last update, and
 * parses it from Anorm query results.
 */
package fr.belrabex.daeau.referentials.cultures.model

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime

case class CulturesUsed(tid: Int,
                        cid: Int,
                        usermaj: Option[String] = None,
                        datemaj: Option[DateTime] = None)

object CulturesUsed {
  /**
   * usermaj and datemaj are read as Option, so a SQL NULL in either column gives None rather than
   * a parse failure.
   */
  def parser: RowParser[CulturesUsed] = {
      get[Int]("tid") ~
      get[Int]("cid") ~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj") map {
      case tid ~ cid ~ usermaj ~ datemaj =>
        CulturesUsed(tid, cid, usermaj, datemaj)
    }
  }
}
