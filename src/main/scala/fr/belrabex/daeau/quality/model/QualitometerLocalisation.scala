/*
 * Turns database rows with a code, projection, x, y, z and optional precision into a localisation
 * value and writes it as JSON; it also reads a station id from JSON.
 */
package fr.belrabex.daeau.quality.model

import anorm.{RowParser, SqlParser}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, Writes}
import anorm.~

case class QualitometerLocalisation(
  code      : Double,
  projection: Double,
  x         : Double,
  y         : Double,
  z         : Double,
  precision : Option[Double]) {
}

object QualitometerLocalisation {
  val parser : RowParser[QualitometerLocalisation] = {
      // Columns are fetched by name; a null precision becomes None, while the five Double columns
      // are read as non-optional.
      SqlParser.get[Double]("codequalitometre") ~
      SqlParser.get[Double]("codeprojection") ~
      SqlParser.get[Double]("x") ~
      SqlParser.get[Double]("y") ~
      SqlParser.get[Double]("z") ~
      SqlParser.get[Option[Double]]("precision") map {
        case code ~ projection ~ x ~ y ~ z ~ precision =>
          QualitometerLocalisation(code, projection, x, y, z, precision)
      }
    }

  /**
   * Reads only the "id" field as a Double.
   */
  val codeStationRead: Reads[Double] = (JsPath \ "id").read[Double]

  /**
   * The write order must match the fields of unapply; a None precision leaves the key out.
   */
  implicit val localisationWrites : Writes[QualitometerLocalisation] = (
    (JsPath \ "code").write[Double] and
      (JsPath \ "projection").write[Double] and
      (JsPath \ "x").write[Double] and
      (JsPath \ "y").write[Double] and
      (JsPath \ "z").write[Double] and
      (JsPath \ "precision").writeNullable[Double]
    )(unlift(QualitometerLocalisation.unapply _))
}
