/*
 * Maps a city record from SQL rows through an Anorm parser and writes it to JSON through a
 * Jsonx-derived format. Separate Reads pull a code, a code-plus-city update pair, or an
 * id-plus-replacement pair out of JSON bodies.
 */
package fr.belrabex.daeau.referentials.city.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class City(
                 id: String,
                 name: Option[String] = None,
                 situation: Option[Int] = None,
                 departmentNumber: Option[String] = None,
                 area: Option[Double] = None,
                 countryCode: Option[String] = None,
                 x: Option[Double] = None,
                 y: Option[Double] = None,
                 projection: Option[Double] = None,
                 email: Option[String] = None,
                 phone: Option[String] = None,
                 population: Option[Int] = None,
                 agency: Option[Int] = None)

object City {
  /**
   * Only codecommune is read as a plain String, so a null there fails the row, while null in any
   * other column becomes None.
   */
  def parser: RowParser[City] = {
    get[String]("codecommune") ~
      get[Option[String]]("nom") ~
      get[Option[Int]]("situation") ~
      get[Option[String]]("numdept") ~
      get[Option[Double]]("superficie") ~
      get[Option[String]]("codepays") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Double]]("typeprojection") ~
      get[Option[String]]("email") ~
      get[Option[String]]("telephone") ~
      get[Option[Int]]("population") ~
      get[Option[Int]]("agencebassin") map {
      // Bindings are positional, so this order must match the chain above; swapping same-typed
      // fields such as x and y would compile silently.
      case id ~ name ~ situation ~ departmentNumber ~ area ~ countryCode ~ x ~ y ~ projection ~ email ~ phone ~ population ~ agency =>
        City(id, name, situation, departmentNumber, area, countryCode, x, y, projection, email, phone, population, agency)
    }
  }

  /**
   * JSON keys follow the case class field names, not the SQL column names.
   */
  implicit val writeCity: Writes[City] = Jsonx.formatCaseClass[City]

  val codeRead: Reads[String] = (JsPath \ "code").read[String]

  /**
   * Expects an object with a code string and a city object; the city is read with its own derived
   * format because only Writes is implicit here.
   */
  val cityUpdateRead: Reads[(String, City)] = (
    (JsPath \ "code").read[String] and
    (JsPath \ "city").read[City](Jsonx.formatCaseClass[City])
  ).tupled

  val replaceIdsRead: Reads[(String, String)] = (
    (JsPath \ "id").read[String] and
    (JsPath \ "replaceId").read[String]
  ).tupled
}
