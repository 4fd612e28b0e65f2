/*
 * A configuration record of module, parameter and value with optional update date and login, plus
 * a JSON format and an Anorm row parser that builds it from a database row.
 */
package fr.belrabex.daeau.administration.model

import anorm.RowParser
import org.joda.time.DateTime
import play.api.libs.json._
import anorm.SqlParser.get
import anorm.~

case class SieauParametersUnsafe(
                                  module: Option[String],
                                  parameter: Option[String],
                                  value: Option[String],
                                  updateDate: Option[DateTime] = None,
                                  updateLogin: Option[String] = None)

object SieauParametersUnsafe {
  implicit val writes: OFormat[SieauParametersUnsafe] = Json.format[SieauParametersUnsafe]
  val parser: RowParser[SieauParametersUnsafe] = {
    // Every column is read as an Option, so SQL NULLs become None instead of failing the row.
    // "identifiant" fills parameter, "valeur" fills value, and "datecreation" fills updateDate.
    get[Option[String]]("module") ~
      get[Option[String]]("identifiant") ~
      get[Option[String]]("valeur") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[String]]("loginmaj") map {
      case module ~ parameter ~ value ~ updateDate ~ updateLogin => SieauParametersUnsafe(module, parameter, value, updateDate, updateLogin)
    }
  }
}
