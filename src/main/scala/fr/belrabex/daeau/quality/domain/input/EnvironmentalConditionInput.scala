/*
 * Parses JSON request bodies about an environmental condition: a case class whose fields are all
 * optional, plus readers that pull out numeric identifiers and, for create and update, the nested
 * condition object.
 */
package fr.belrabex.daeau.quality.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class EnvironmentalConditionInput(date: Option[DateTime], hour: Option[DateTime], comment: Option[String],
                                       qualification: Option[Double], status: Option[Double], method: Option[Double],
                                       parameterCode: Option[Double], unitCode: Option[String],
                                       measure: Option[Double])

object EnvironmentalConditionInput {
  implicit val format: Format[EnvironmentalConditionInput] = Jsonx.formatCaseClass[EnvironmentalConditionInput]

  /**
   * Yields (idQualitometer, idOperation, condition); a missing or non-numeric field fails the
   * whole read.
   */
  val readCreate = (
    (JsPath \ "idQualitometer").read[Double] and
    (JsPath \ "idOperation").read[Double] and
    (JsPath \ "environmentalCondition").read[EnvironmentalConditionInput]
    )
    .tupled

  /**
   * Like readCreate but adds idCondition third, giving a four-element tuple.
   */
  val readUpdate = (
    (JsPath \ "idQualitometer").read[Double] and
    (JsPath \ "idOperation").read[Double] and
    (JsPath \ "idCondition").read[Double] and
    (JsPath \ "environmentalCondition").read[EnvironmentalConditionInput]
    )
    .tupled

  /**
   * Reads only the two parent identifiers, with no condition payload.
   */
  val readGetAll = (
    (JsPath \ "idQualitometer").read[Double] and
    (JsPath \ "idOperation").read[Double])
    .tupled

  /**
   * Reads the three identifiers of one condition, without its body.
   */
  val read = (
    (JsPath \ "idQualitometer").read[Double] and
    (JsPath \ "idOperation").read[Double] and
    (JsPath \ "idCondition").read[Double]
    )
    .tupled
}
