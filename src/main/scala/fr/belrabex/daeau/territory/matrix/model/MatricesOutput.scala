/*
 * Models a matrix row and maps result-set columns onto it with an Anorm row parser. Only the ids
 * tid and mid are required, so NULL in any other column becomes None.
 */
package fr.belrabex.daeau.territory.matrix.model

import anorm.{RowParser, ~}
import org.joda.time.DateTime
import anorm.SqlParser._

case class MatricesOutput( tid: Int,
                           mid: Int,
                           name: Option[String] = None,
                           descriptif: Option[String] = None,
                           favoris: Option[Boolean] = None,
                           datecreation: Option[DateTime] = None,
                           usermaj: Option[String] = None,
                           datemaj: Option[DateTime] = None
                         )

object MatricesOutput {
  def parser: RowParser[MatricesOutput] = {
    // Column nom feeds the name field. tid and mid are read as plain Int, so a NULL there makes
    // the row fail to parse.
    get[Int]("tid") ~
      get[Int]("mid") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("descriptif") ~
      get[Option[Boolean]]("favoris") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj") map {
      // The ~ chain nests left to right, so this pattern must list the columns in the parser's
      // order.
      case tid ~ mid ~ nom ~ descriptif ~ favoris ~ dateCreation ~ usermaj ~ datemaj =>
        MatricesOutput(tid, mid, nom, descriptif, favoris, dateCreation, usermaj, datemaj)

    }
  }
}
