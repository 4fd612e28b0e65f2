/*
 * Holds a piezometer's coordinates and projection type, read from a SQL row by the Anorm parser
 * and converted to and from JSON by the Play format.
 */
package fr.belrabex.daeau.piezometry.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class PiezometerGeo (
  id          : Double,
  x           : Option[Double] = None,
  y           : Option[Double] = None,
  typeprojection : Option[Int]    = None
)

object PiezometerGeo  {
  implicit val piezometerCodeFormat: Format[PiezometerGeo] = Jsonx.formatCaseClass[PiezometerGeo]

  implicit val parser: RowParser[PiezometerGeo] = {
    // The id comes from the codepiezometre column, and a null there fails the row; nulls in x, y
    // or typeprojection become None.
    get[Double]("codepiezometre") ~
    get[Option[Double]]("x") ~
    get[Option[Double]]("y") ~
    get[Option[Int]]("typeprojection") map {
      case id ~ x ~ y ~ typeprojection =>
        PiezometerGeo(id, x, y, typeprojection)
    }
  }
}
