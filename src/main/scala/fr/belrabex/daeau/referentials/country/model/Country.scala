/*
 * Models a country reference record, read from SQL rows with an Anorm parser and converted to and
 * from JSON with Jsonx-derived formats; every field is optional.
 */
package fr.belrabex.daeau.referentials.country.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.{Format, Reads}

case class Country(countryCode: Option[String], countryNum: Option[Int], name: Option[String],
                   nameInter: Option[String], telCodeIndicator: Option[String], countryIndicator: Option[String],
                   rgpdLevel: Option[Long])

object Country {
  def parser: RowParser[Country] = {
    // Each column is read as an Option, so a SQL NULL becomes None rather than failing the row;
    // the ~ chain order must match the destructuring pattern below.
    get[Option[String]]("codepays") ~
      get[Option[Int]]("codepaysnum") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("nominter") ~
      get[Option[String]]("codeindicatiftel") ~
      get[Option[String]]("indicatifpays") ~
      get[Option[Long]]("niveaurgpd") map {
      case countryCode ~ countryNum ~ name ~ nameInter ~ telCodeIndicator ~ countryIndicator ~ rgpdLevel =>
        Country(countryCode, countryNum, name, nameInter, telCodeIndicator, countryIndicator, rgpdLevel)
    }
  }

  implicit val format: Format[Country] = Jsonx.formatCaseClass[Country]
  implicit val readCountry: Reads[Country] = Jsonx.formatCaseClass[Country]
}
