/*
 * Reads a row of city history columns from the database into an immutable record whose attributes
 * are all optional except the city code, and gives that record a JSON format.
 */
package fr.belrabex.daeau.referentials.city.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class CityHisto(cityCode: String,
                     name: Option[String],
                     situation: Option[Float],
                     departmentNumber: Option[String],
                     area: Option[Float],
                     countryCode: Option[String],
                     cityAttachmentCode: Option[String])

object CityHisto {

  /**
   * Only codecommune is read as a plain String, so a NULL there makes the row fail to parse. Every
   * other column is read as an Option and turns NULL into None.
   */
  def parser: RowParser[CityHisto] = {
    SqlParser.get[String]("codecommune") ~
      SqlParser.get[Option[String]]("nom") ~
      SqlParser.get[Option[Float]]("situation") ~
      SqlParser.get[Option[String]]("numdept") ~
      SqlParser.get[Option[Float]]("superficie") ~
      SqlParser.get[Option[String]]("codepays") ~
      SqlParser.get[Option[String]]("codecommunerattachement") map {
      // The ~ pattern binds the chained results positionally, so this order must follow the column
      // order above.
      case cityCode ~ name ~ situation ~ departmentNumber ~ area ~ countryCode ~ cityAttachmentCode =>
        CityHisto(cityCode, name, situation, departmentNumber, area, countryCode, cityAttachmentCode)
    }
  }

  /**
   * JSON keys come from the case class field names, not the database column names.
   */
  implicit val format: Format[CityHisto] = Jsonx.formatCaseClass[CityHisto]

}
