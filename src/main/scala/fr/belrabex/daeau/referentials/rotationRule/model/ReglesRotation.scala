/*
 * Models a rotation rule with an id and optional bounds, flags and culture type, reads it from SQL
 * rows through an Anorm parser, and converts it to and from JSON.
 */
package fr.belrabex.daeau.referentials.rotationRule.model

import ai.x.play.json.Jsonx
import anorm.{SqlParser, ~}
import play.api.libs.json._

case class ReglesRotation(id:Int, min:Option[Int] = None, max:Option[Int] = None, ensemble:Option[Boolean] = None,
                          toutesCultures:Option[Boolean] = None, cultureType:Option[Int] = None)

object ReglesRotation {
  def parser: anorm.RowParser[ReglesRotation] = {
    // Every column except id is read as an Option, so a SQL null becomes None.
    SqlParser.get[Int]("id") ~
      SqlParser.get[Option[Int]]("min") ~
      SqlParser.get[Option[Int]]("max") ~
      SqlParser.get[Option[Boolean]]("ensemble") ~
      SqlParser.get[Option[Boolean]]("toutescultures") ~
      SqlParser.get[Option[Int]]("culturetype") map {
      // The pattern must bind the fields in the same order as the chained column parsers.
      case id ~ min ~ max ~ ensemble ~ toutesCultures ~ cultureType =>
        ReglesRotation(id, min, max, ensemble, toutesCultures, cultureType)
    }
  }

  /**
   * Despite the name, a Format both reads and writes the whole case class.
   */
  implicit val writeRegleRotation: Format[ReglesRotation] = Jsonx.formatCaseClass[ReglesRotation]
  /**
   * Reads only the id field of a JSON object.
   */
  val idRead : Reads[Int] = (JsPath \ "id").read[Int]
}
