/*
 * Models a parameter record as it arrives in JSON and turns it into the domain Parameter. Only
 * code and name are required; every other field is an Option that defaults to None. A request body
 * is decoded either as a bare ParameterInput or, for updates, as a code paired with a nested
 * parameter object. The decoded value is then passed to toParameter, which copies it field by
 * field.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Holds 33 fields, more than the 22 that Play JSON's functional builder syntax can combine, so its
 * Reads comes from Jsonx rather than from chained JsPath reads.
 */
case class ParameterInput(code: String,
                          name: String,
                          status: Option[String] = None,
                          creationDate: Option[DateTime] = None,
                          updateDate: Option[DateTime] = None,
                          author: Option[String] = None,
                          shortLabel: Option[String] = None,
                          longLabel: Option[String] = None,
                          definition: Option[String] = None,
                          reference: Option[String] = None,
                          comment: Option[String] = None,
                          internationalName: Option[String] = None,
                          calculate: Option[String] = None,
                          nature: Option[String] = None,
                          typeParam: Option[String] = None,
                          unitReference1: Option[String] = None,
                          unitReference2: Option[String] = None,
                          unitReference3: Option[String] = None,
                          chemicalSubstance: Option[String] = None,
                          active: Option[String] = None,
                          fractionCode: Option[String] = None,
                          defaultSupportCode: Option[String] = None,
                          banked: Option[String] = None,
                          computedParameterCode: Option[String] = None,
                          casCode: Option[String] = None,
                          internalCode: Option[String] = None,
                          unitReference4: Option[String] = None,
                          unitReference5: Option[String] = None,
                          unitReference6: Option[String] = None,
                          siseCode: Option[String] = None,
                          ld: Option[Double] = None,
                          lq: Option[Double] = None,
                          jobExecutionId: Option[Long] = None)

object ParameterInput{
  import play.api.libs.functional.syntax._

  // Field-by-field format; null values are left out when writing
  implicit val readParameter : Reads[ParameterInput] = Jsonx.formatCaseClass[ParameterInput]

  /**
   * Decodes an update payload such as {"code": "A1", "parameter": {"code": "A2", "name": "x"}}
   * into ("A1", ParameterInput("A2", "x")); the outer code is read separately and is not checked
   * against the inner one. The nested read uses the implicit readParameter, and a missing key on
   * either side yields a JsError.
   */
  implicit val readUpdateParameter : Reads[(String, ParameterInput)] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "parameter").read[ParameterInput]
    ).tupled

  def toParameter(parameterInput: ParameterInput) : Parameter = {
    // Arguments are passed by position, so their order must match Parameter's constructor. Many
    // neighbouring fields share the type Option[String], so swapping two of them would still
    // compile but silently move the data.
    Parameter(parameterInput.code, parameterInput.name, parameterInput.status, parameterInput.creationDate,
      parameterInput.updateDate, parameterInput.author, parameterInput.shortLabel, parameterInput.longLabel,
      parameterInput.definition, parameterInput.reference, parameterInput.comment, parameterInput.internationalName,
      parameterInput.calculate, parameterInput.nature, parameterInput.typeParam, parameterInput.unitReference1,
      parameterInput.unitReference2, parameterInput.unitReference3, parameterInput.chemicalSubstance,
      parameterInput.active, parameterInput.fractionCode, parameterInput.defaultSupportCode, parameterInput.banked,
      parameterInput.computedParameterCode, parameterInput.casCode, parameterInput.internalCode,
      parameterInput.unitReference4, parameterInput.unitReference5, parameterInput.unitReference6,
      parameterInput.siseCode, parameterInput.ld, parameterInput.lq, parameterInput.jobExecutionId
    )
  }
}
