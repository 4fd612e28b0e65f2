/*
 * Holds a station's numeric id with optional x, y and projection values, and supplies a JSON
 * format and an Anorm row parser that build it from JSON or a SQL row.
 */
package fr.belrabex.daeau.hydrometry.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.json._

case class HydrologicalStationGeo (id: Double, x: Option[Double] = None, y: Option[Double] = None,
                                   typeprojection: Option[Double] = None)

object HydrologicalStationGeo {
  implicit val hydrologicalStationCodeFormat: Format[HydrologicalStationGeo] = Jsonx.formatCaseClass[HydrologicalStationGeo]
  implicit val parser: RowParser[HydrologicalStationGeo] = {
    // The id comes from the "codestation" column; a null there fails the row, while null x, y or
    // typeprojection become None.
    get[Double]("codestation") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Double]]("typeprojection") map {
      case id ~ x ~ y ~ typeprojection => HydrologicalStationGeo(id, x, y, typeprojection)
    }
  }
}
