/*
 * Models one link between a login and a culture, with its Anorm row parser.
 */
package fr.belrabex.daeau.referentials.cultures.model

import anorm.{RowParser, ~}
import anorm.SqlParser.get

case class UtilisateurCulture(login: String, cultureId: Int)

object UtilisateurCulture {
  def parser: RowParser[UtilisateurCulture] = {
    // Both columns are read as non-optional, so a NULL value makes the row fail to parse.
    get[String]("login") ~
    get[Int]("culture_id") map {
      case login ~ cultureId =>
        UtilisateurCulture(login, cultureId)
    }
  }
}
