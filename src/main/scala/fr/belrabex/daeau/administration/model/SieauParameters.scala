/*
 * Holds one setting, a value under a module and parameter name, with optional last-update info,
 * and converts it to and from JSON or reads it from a database row.
 */
package fr.belrabex.daeau.administration.model

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Json, _}

case class SieauParameters(module : String, parameter : String, value: Option[String],
                           updateDate : Option[DateTime] = None, updateLogin : Option[String] = None)

object SieauParameters {
  /**
   * Json.format gives both reading and writing, so this implicit also parses JSON.
   */
  implicit val writes = Json.format[SieauParameters]

  val parser: RowParser[SieauParameters] = {
      // The French column names map in order to fields: datecreation feeds updateDate, and SQL
      // nulls in the optional columns become None.
      get[String]("module") ~
      get[String]("identifiant") ~
      get[Option[String]]("valeur") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[String]]("loginmaj") map {
      case module  ~ parameter  ~ value ~ updateDate ~ updateLogin =>
        SieauParameters(module, parameter, value, updateDate, updateLogin)
    }
  }
}
