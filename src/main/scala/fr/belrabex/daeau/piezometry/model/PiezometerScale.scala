/*
 * Carries a code with optional min/max pairs, split into yearly and total bounds, read from SQL
 * rows through an Anorm parser and written to or read from JSON with a Jsonx case-class format.
 */
package fr.belrabex.daeau.piezometry.model

import anorm.SqlParser._
import anorm.~
import play.api.libs.json._
import ai.x.play.json.Jsonx

case class PiezometerScale(code : String, minYear : Option[Double], maxYear : Option[Double],
                           minTotal : Option[Double], maxTotal : Option[Double])

object PiezometerScale {
  implicit val piezometerScaleFormat: Format[PiezometerScale] = Jsonx.formatCaseClass[PiezometerScale]

  /**
   * Column codebss fills code; a SQL NULL in any bound column becomes None instead of failing the
   * row.
   */
  implicit val parser = {
    get[String]("codebss")~
      get[Option[Double]]("min_annee")~
      get[Option[Double]]("max_annee")~
      get[Option[Double]]("min_total")~
      get[Option[Double]]("max_total") map {
      case code~minYear~maxYear~minTotal~maxTotal =>
        PiezometerScale(code, minYear, maxYear, minTotal, maxTotal)
    }
  }
}
