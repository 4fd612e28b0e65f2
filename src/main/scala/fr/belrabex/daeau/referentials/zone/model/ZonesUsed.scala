/*
 * Models one row pairing a tid with a zid, plus optional update user and timestamp, with an Anorm
 * parser that builds it.
 */
package fr.belrabex.daeau.referentials.zone.model

import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime

case class ZonesUsed(
                            tid: Int,
                            zid: Int,
                            usermaj: Option[String] = None,
                            datemaj: Option[DateTime] = None
                          )
object ZonesUsed {
  def parser = {
    get[Int]("tid") ~
      get[Int]("zid") ~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj")  map {
      case tid ~ zid ~ usermaj ~ datemaj  =>
        ZonesUsed(tid, zid, usermaj, datemaj)
    }
  }
}
