/*
 * Models a parameter threshold: the Anorm parser turns a database row into the case class, and the
 * implicit writes turn the case class into JSON. Both follow the constructor's field order, so
 * adding or moving a field means changing all three together. A separate reader pulls an id and
 * threshold type pair out of JSON.
 */
package fr.belrabex.daeau.quality.threshold

import anorm.{RowParser, SqlParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Only thresholdType is required; every other field is an Option filled from a nullable column.
 */
case class ParameterThreshold (
  parameterCode: Option[String],
  unit: Option[String],
  threshold1: Option[Double],
  threshold2: Option[Double],
  threshold3: Option[Double],
  threshold4: Option[Double],
  thresholdType: Int,
  listType: Option[String],
  stationType: Option[String],
  frType: Option[Double],
  elementCode: Option[String],
  seasonality: Option[Double],
  fishCode: Option[Int],
  calciumClass: Option[Int],
  ph: Option[Double]
)

object ParameterThreshold {
  /**
   * writeNullable leaves out a key when its field is None rather than writing null. For example, a
   * threshold with only threshold1 set gives JSON with threshold1 and thresholdType and no other
   * threshold keys.
   */
  implicit val writes: OWrites[ParameterThreshold] = (
    (JsPath \ "parameterCode").writeNullable[String] and
      (JsPath \ "unit").writeNullable[String] and
      (JsPath \ "threshold1").writeNullable[Double] and
      (JsPath \ "threshold2").writeNullable[Double] and
      (JsPath \ "threshold3").writeNullable[Double] and
      (JsPath \ "threshold4").writeNullable[Double] and
      (JsPath \ "thresholdType").write[Int] and
      (JsPath \ "listType").writeNullable[String] and
      (JsPath \ "stationType").writeNullable[String] and
      (JsPath \ "frType").writeNullable[Double] and
      (JsPath \ "elementCode").writeNullable[String] and
      (JsPath \ "seasonality").writeNullable[Double] and
      (JsPath \ "fishCode").writeNullable[Int] and
      (JsPath \ "calciumClass").writeNullable[Int] and
      (JsPath \ "ph").writeNullable[Double]
  )(unlift(ParameterThreshold.unapply))

  /**
   * typeseuil is read as a plain Int, so a null in that column makes the row fail to parse, while
   * the other columns turn null into None.
   */
  implicit val parser: RowParser[ParameterThreshold] = {
    SqlParser.get[Option[String]]("codeparametre") ~
      SqlParser.get[Option[String]]("codeunite") ~
      SqlParser.get[Option[Double]]("seuil1") ~
      SqlParser.get[Option[Double]]("seuil2") ~
      SqlParser.get[Option[Double]]("seuil3") ~
      SqlParser.get[Option[Double]]("seuil4") ~
      SqlParser.get[Int]("typeseuil") ~
      SqlParser.get[Option[String]]("typeliste") ~
      SqlParser.get[Option[String]]("typestation") ~
      SqlParser.get[Option[Double]]("typefr") ~
      SqlParser.get[Option[String]]("codeelement") ~
      SqlParser.get[Option[Double]]("saisonnalite") ~
      SqlParser.get[Option[Int]]("codepiscicole") ~
      SqlParser.get[Option[Int]]("classecalcium") ~
      SqlParser.get[Option[Double]]("ph") map {
      // The pattern must list the fifteen values in the order the parsers are chained, because ~
      // pairs them by position.
      case parameterCode ~ unit ~ threshold1 ~ threshold2 ~ threshold3 ~ threshold4 ~ thresholdType ~ listType ~
        stationType ~ frType ~ elementCode ~ seasonality ~ fishCode ~ calciumClass ~ ph =>
          ParameterThreshold(parameterCode, unit, threshold1, threshold2, threshold3, threshold4, thresholdType,
            listType, stationType, frType, elementCode, seasonality, fishCode, calciumClass, ph)
    }
  }

  /**
   * This reader is not implicit, so it must be passed explicitly. It reads thresholdType as a
   * String, not as the Int the case class holds, and fails if id or thresholdType is missing.
   */
  val thresholdIdTypeRead: Reads[(Int, String)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "thresholdType").read[String]
    ).tupled
}
