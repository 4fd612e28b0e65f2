/*
 * Models a value that is either a number or a text reference, shown as the number when present,
 * else the text, else "NA". The companion's JSON format maps numbers and strings to the matching
 * field.
 */
package fr.belrabex.daeau.iaeau.model

import play.api.libs.json._

case class IAVal(value: Option[Double], text: Option[String] = None) {

  def this(value: Double) = this(Some(value), None)
  def this(ref: String) = this(None, Some(ref))

  override def toString: String = {
    // The number wins when both fields are set, so the text is ignored then.
    if (value.isDefined)
      value.get.toString
    else if (text.isDefined)
      text.get
    else
      "NA"
  }
}

object IAVal {
  implicit val format: Format[IAVal] = new Format[IAVal] {
    // A number becomes the value, a string becomes the text, anything else reads as "NA"
    def reads(json: JsValue): JsResult[IAVal] =
      json.validate[Double].fold(
        invalid = {_ =>
          json.validate[String].fold(
            invalid = {_ =>
              JsSuccess(IAVal(None, Some("NA")))
            },
            valid = {ref =>
              JsSuccess(IAVal(None, Some(ref)))
            }
          )
        },
        valid = {res =>
          JsSuccess(IAVal(Some(res), None))
        }
      )
    def writes(iaVal: IAVal): JsValue =
      // A value with neither field writes "NA", which reads back as text "NA", not as an empty
      // value.
      if (iaVal.value.isDefined) JsNumber(iaVal.value.get)
      else JsString(iaVal.text.getOrElse("NA"))
  }
}
