/*
 * Holds a department record that Anorm builds from a database row and Play JSON reads and writes
 * through implicits in the companion.
 */
package fr.belrabex.daeau.referentials.department.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class Department(code: String, name: Option[String], nameRegion: Option[String], nameOldRegion: Option[String]
                      , countryISOCode: Option[String])

object Department {
  implicit val format: Format[Department] = Jsonx.formatCaseClass[Department]

  implicit val parser: RowParser[Department] = {
    // Only code_depart must be non-NULL; a NULL there fails the row, while NULLs in the other four
    // columns become None.
    SqlParser.get[String]("code_depart") ~
      SqlParser.get[Option[String]]("nomdepartement") ~
      SqlParser.get[Option[String]]("nom_region") ~
      SqlParser.get[Option[String]]("nomancienneregion") ~
      SqlParser.get[Option[String]]("codeisopays") map {
      case code ~ name ~ nameRegion ~ nameOldRegion ~ countryISOCode =>
        Department(code, name, nameRegion, nameOldRegion, countryISOCode)
    }
  }
}
