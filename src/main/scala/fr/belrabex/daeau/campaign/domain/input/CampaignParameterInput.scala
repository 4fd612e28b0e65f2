/*
 * Converts campaign parameter entries between JSON and a case class of six optional string codes,
 * and reads an insert payload that pairs a numeric id with a list of such entries. Reading checks
 * each field separately and merges all their errors, while writing leaves out absent fields.
 */
package fr.belrabex.daeau.campaign.domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class CampaignParameterInput(parameterCode:Option[String], unitCode:Option[String], placeCode:Option[String],
                                  fractionCode:Option[String], supportCode:Option[String], frequency:Option[String])

object CampaignParameterInput {
  implicit val formatCampaignParameter = new Format[CampaignParameterInput] {
    // Each field is read on its own, so a missing or null key gives None, while a present
    // non-string value is an error; for example {"unitCode": 3} fails only on unitCode.
    override def reads(json: JsValue): JsResult[CampaignParameterInput] = {
      val parameterCode = (JsPath \ "parameterCode").readNullable[String].reads(json)
      val unitCode = (JsPath \ "unitCode").readNullable[String].reads(json)
      val placeCode = (JsPath \ "placeCode").readNullable[String].reads(json)
      val fractionCode = (JsPath \ "fractionCode").readNullable[String].reads(json)
      val supportCode = (JsPath \ "supportCode").readNullable[String].reads(json)
      val frequency = (JsPath \ "frequency").readNullable[String].reads(json)
      // errors of every field are gathered before failing
      val errors = Seq(parameterCode, unitCode, placeCode, fractionCode, supportCode, frequency)
        .collect { case JsError(e) => e }
        .flatten
      if (errors.isEmpty) {
        // The get calls run only when every field result is a JsSuccess.
        JsSuccess(CampaignParameterInput(parameterCode.get, unitCode.get, placeCode.get, fractionCode.get, supportCode.get, frequency.get))
      } else {
        JsError(errors)
      }
    }

    override def writes(obj: CampaignParameterInput): JsObject = {
      // Fields that are None become JsNull and are filtered out, so {"unitCode":"mg"} is written
      // back without extra keys.
      JsObject(Seq(
        "parameterCode" -> Json.toJson(obj.parameterCode),
        "unitCode" -> Json.toJson(obj.unitCode),
        "placeCode" -> Json.toJson(obj.placeCode),
        "fractionCode" -> Json.toJson(obj.fractionCode),
        "supportCode" -> Json.toJson(obj.supportCode),
        "frequency" -> Json.toJson(obj.frequency)
      ).filterNot(t => t._2 == JsNull))
    }
  }

  /**
   * Fails unless "id" is a number and "parameters" is an array, whose elements each use the format
   * above.
   */
  val insertRead: Reads[(Double, Seq[CampaignParameterInput])] = (
    (JsPath \ "id").read[Double] and
      (JsPath \ "parameters").read[Seq[CampaignParameterInput]]
    ).tupled
}
