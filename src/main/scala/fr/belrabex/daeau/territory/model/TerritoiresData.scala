/*
 * Carries a territory id, an optional linked data id and optional last-update user and time, read
 * from SQL rows and converted to and from JSON. The four row parsers read the same column shape
 * and differ only in which column fills dataId: zid, cid, ipid or mcid.
 */
package fr.belrabex.daeau.territory.model

import org.joda.time.DateTime

import anorm.SqlParser._
import anorm._
import play.api.libs.json._

case class TerritoiresData(id: Int, dataId: Option[Int] = None, usermaj: Option[String] = None, datemaj: Option[DateTime] = None)

object TerritoiresData {
  import ai.x.play.json.Jsonx

  /**
   * A null tid fails the row, while a null zid just gives dataId None.
   */
  def parserZones: RowParser[TerritoiresData] = {
      get[Int]("tid")~
      get[Option[Int]]("zid") ~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj") map {
      case id~dataId~usermaj~datemaj =>
        TerritoiresData(id, dataId, usermaj, datemaj)
    }
  }

  def parserCultures: RowParser[TerritoiresData] = {
    get[Int]("tid")~
      get[Option[Int]]("cid") ~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj") map {
      case id~dataId~usermaj~datemaj =>
        TerritoiresData(id, dataId, usermaj, datemaj)
    }
  }

  def parserIndicateurs: RowParser[TerritoiresData] = {
    get[Int]("tid")~
      get[Option[Int]]("ipid") ~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj") map {
      case id~dataId~usermaj~datemaj =>
        TerritoiresData(id, dataId, usermaj, datemaj)
    }
  }

  def parserConduites: RowParser[TerritoiresData] = {
    get[Int]("tid")~
      get[Option[Int]]("mcid") ~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj") map {
      case id~dataId~usermaj~datemaj =>
        TerritoiresData(id, dataId, usermaj, datemaj)
    }
  }

  /**
   * Jsonx derives both reading and writing, keyed by the case class field names.
   */
  implicit val writeTerritoireData: Format[TerritoiresData] = Jsonx.formatCaseClass[TerritoiresData]

  /**
   * Reads only the "id" field as an Int, giving a JsError when it is missing or not a number.
   */
  val idRead = (JsPath \ "id").read[Int]

}
