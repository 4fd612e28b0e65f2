/*
 * Converts qualitometer coordinates between JSON and database rows, mapping SQL columns onto an id
 * plus optional x, y and projection values.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import anorm.RowParser
import play.api.libs.json.Format

case class QualitometerGeo(id:Double, x: Option[Double] = None, y: Option[Double] = None, typeprojection: Option[Double] =None)
object QualitometerGeo {
  implicit val hydrologicalStationCodeFormat: Format[QualitometerGeo] = Jsonx.formatCaseClass[QualitometerGeo]

  implicit val parser: RowParser[QualitometerGeo] = {
    // The id is read from column codequalitometre, and a NULL there fails the row, whereas NULLs
    // in the three later columns become None.
    get[Double]("codequalitometre") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Double]]("typeprojection") map {
      case id ~ x ~ y ~ typeprojection =>
        QualitometerGeo(id, x, y, typeprojection)
    }
  }
}
