/*
 * Describes a selection entry, with a Play JSON format and an Anorm row parser that maps
 * French-named columns onto its fields.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class Selection(code: String,
                     name: String,
                     listType: Double,
                     parentCode: Option[String],
                     default: Option[String])

object Selection {

  implicit val format: Format[Selection] = Jsonx.formatCaseClass[Selection]

  implicit val parser: RowParser[Selection] = {
    get[String]("code") ~
      get[String]("nom") ~
      get[Double]("typeliste") ~
      get[Option[String]]("codeparent") ~
      get[Option[String]]("defaut") map{
      // The bindings follow the order of the get calls above.
      case code ~ name ~ listType ~ parentCode ~ default =>
        Selection(code, name, listType, parentCode, default)
    }
  }
}
