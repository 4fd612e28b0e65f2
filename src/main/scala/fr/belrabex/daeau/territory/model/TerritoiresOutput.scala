/*
 * Describes a territory row read through Anorm, with an Int id and six optional fields, and a
 * parser that maps SQL columns onto it so that null columns become None.
 */
package fr.belrabex.daeau.territory.model

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

case class TerritoiresOutput(id:Int, name:Option[String]=None, statut:Option[Int]=None, referencial:Option[Boolean]=None, datecreation:Option[DateTime]=None, usermaj:Option[String]=None, datemaj:Option[DateTime]=None)
object TerritoiresOutput{
  def parser: RowParser[TerritoiresOutput] = {
    // Column names differ from field names: tid fills id and nom fills name.
    get[Int]("tid") ~
      get[Option[String]]("nom") ~
      get[Option[Int]]("statut") ~
      get[Option[Boolean]]("referencial") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj") map {
      case id ~ nom ~ statut ~ referencial ~ datecreation ~ usermaj ~ datemaj =>
        TerritoiresOutput.apply(id, nom, statut, referencial, datecreation, usermaj, datemaj)
    }
  }
}
