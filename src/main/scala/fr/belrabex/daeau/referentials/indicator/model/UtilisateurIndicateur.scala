/*
 * Pairs a user login with an indicator id, built from SQL rows by an Anorm parser.
 */
package fr.belrabex.daeau.referentials.indicator.model

import anorm.{RowParser, SqlParser, ~}

case class UtilisateurIndicateur(
    login: String,
    cultureId: Int
)

object UtilisateurIndicateur {
  def parser: RowParser[UtilisateurIndicateur] = {
    SqlParser.get[String]("login") ~
      SqlParser.get[Int]("indicateur_id") map {
      case login ~ cultureId => UtilisateurIndicateur(login, cultureId)
    }
  }
}
