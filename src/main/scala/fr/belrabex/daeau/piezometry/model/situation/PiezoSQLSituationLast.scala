/*
 * Turns one SQL row holding a piezometer's latest measurement into a case class, using an anorm
 * row parser that reads columns by name, and converts it to and from JSON.
 */
package fr.belrabex.daeau.piezometry.model.situation

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import play.api.libs.json.Format

case class PiezoSQLSituationLast(piezometerId: Int, value: Option[Double], cote: Option[Double], ngf: Option[Double],
                             status: Option[Int], qualification: Option[Int])

object PiezoSQLSituationLast {
  val parser = {
    // Only piezometerId must be present; the other columns are read as Option, so a NULL gives
    // None instead of failing the row, and valeur, statutmesure and qualificationmesure fill
    // value, status and qualification.
    get[Int]("piezometerId") ~
      get[Option[Double]]("valeur") ~
      get[Option[Double]]("cote") ~
      get[Option[Double]]("ngf") ~
      get[Option[Int]]("statutmesure") ~
      get[Option[Int]]("qualificationmesure") map {
      case piezometerId ~ valeur ~ cote ~ ngf ~ statusmesure ~ qualificationmesure =>
        PiezoSQLSituationLast(piezometerId, valeur, cote, ngf, statusmesure, qualificationmesure)
    }
  }

  implicit val format: Format[PiezoSQLSituationLast] = Jsonx.formatCaseClass[PiezoSQLSituationLast]
}
