/*
 * Holds a pluviometer's coordinates and projection, read from database rows by an Anorm parser and
 * converted to and from JSON by a derived Play format.
 */
package fr.belrabex.daeau.pluviometry.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}

case class PluviometerGeo(id: Double,
                         x: Option[Double] = None,
                         y: Option[Double] = None,
                         typeprojection: Option[Double] = None)

object PluviometerGeo {
  implicit val hydrologicalStationCodeFormat = Jsonx.formatCaseClass[PluviometerGeo]
  implicit val parser: RowParser[PluviometerGeo] = {
      // Column codepluviometre fills id and must be non-null, while null x, y or typeprojection
      // columns become None.
      get[Double]("codepluviometre") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Double]]("typeprojection") map {
      case id ~ x ~ y ~ typeprojection =>
        PluviometerGeo(id, x, y, typeprojection)
    }
  }
}
