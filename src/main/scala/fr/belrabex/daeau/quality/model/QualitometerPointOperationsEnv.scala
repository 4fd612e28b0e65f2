/*
 * Holds one operation record for a quality measuring point and converts it to and from JSON
 * through Play JSON's functional builders. Only codequalitometre is required, and every other
 * field is optional. The writer and reader map the same twelve keys in constructor order, so a
 * written record reads back into an equal value.
 */
package fr.belrabex.daeau.quality.model

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, Writes}

/**
 * Every field except codequalitometre defaults to None, so QualitometerPointOperationsEnv(12.0) is
 * a complete value whose JSON is just {"codequalitometre":12.0}.
 */
case class QualitometerPointOperationsEnv (
                                      codequalitometre: Double,
                                      codeOperation: Option[Double] = None,
                                      codeCondition: Option[Double] = None,
                                      dteMeasure: Option[DateTime] = None,
                                      timeMeasure: Option[DateTime] = None,
                                      comment: Option[String] = None,
                                      qualification: Option[Double] = None,
                                      status: Option[Double] = None,
                                      method: Option[Double] = None,
                                      param: Option[Double] = None,
                                      unit: Option[String] = None,
                                      data: Option[Double] = None
                                    )

object QualitometerPointOperationsEnv {
  private val dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd")

  /**
   * The builder is positional: unapply returns the twelve fields in constructor order, so the path
   * lines must follow that order. writeNullable leaves the key out entirely for None rather than
   * writing null.
   */
  implicit val writes: Writes[QualitometerPointOperationsEnv] = (
    (JsPath \ "codequalitometre").write[Double] and
      (JsPath \ "codeOperation").writeNullable[Double] and
      (JsPath \ "codeCondition").writeNullable[Double] and
      (JsPath \ "dteMeasure").writeNullable[DateTime] and
      (JsPath \ "timeMeasure").writeNullable[DateTime] and
      (JsPath \ "comment").writeNullable[String] and
      (JsPath \ "qualification").writeNullable[Double] and
      (JsPath \ "status").writeNullable[Double] and
      (JsPath \ "method").writeNullable[Double] and
      (JsPath \ "param").writeNullable[Double] and
      (JsPath \ "unit").writeNullable[String] and
      (JsPath \ "data").writeNullable[Double]
  )(unlift(QualitometerPointOperationsEnv.unapply))

  /**
   * A missing or null codequalitometre fails the whole read with a JsError. For the optional keys,
   * a missing key or null gives None, but a value of the wrong type, such as "status":"x", is
   * still an error.
   */
  implicit val reads: Reads[QualitometerPointOperationsEnv] = (
    (JsPath \ "codequalitometre").read[Double] and
      (JsPath \ "codeOperation").readNullable[Double] and
      (JsPath \ "codeCondition").readNullable[Double] and
      (JsPath \ "dteMeasure").readNullable[DateTime] and
      (JsPath \ "timeMeasure").readNullable[DateTime] and
      (JsPath \ "comment").readNullable[String] and
      (JsPath \ "qualification").readNullable[Double] and
      (JsPath \ "status").readNullable[Double] and
      (JsPath \ "method").readNullable[Double] and
      (JsPath \ "param").readNullable[Double] and
      (JsPath \ "unit").readNullable[String] and
      (JsPath \ "data").readNullable[Double]
    )(QualitometerPointOperationsEnv.apply _)
}
