/*
 * A database row pairing a tid with an mcid, with optional user and timestamp columns, and the
 * anorm parser that builds it from a query result.
 */
package fr.belrabex.daeau.referentials.drivingMode.model

import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime

case class ModesConduitesUsed(tid: Int,
                              mcid: Int,
                              usermaj: Option[String] = None,
                              datemaj: Option[DateTime] = None)

object ModesConduitesUsed {
  /**
   * Columns are matched by name: tid and mcid must be non-null integers, while a SQL NULL in
   * usermaj or datemaj becomes None.
   */
  def parser: RowParser[ModesConduitesUsed] = {
    SqlParser.get[Int]("tid") ~
    SqlParser.get[Int]("mcid") ~
    SqlParser.get[Option[String]]("usermaj") ~
    SqlParser.get[Option[DateTime]]("datemaj") map {
      case tid ~ mcid ~ usermaj ~ datemaj =>
        ModesConduitesUsed(tid, mcid, usermaj, datemaj)
    }
  }
}
