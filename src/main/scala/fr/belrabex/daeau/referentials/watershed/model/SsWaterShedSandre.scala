/*
 * Maps a sub-basin record to and from JSON with Play JSON, and reads a sequence of records from
 * either a JSON array or a single object.
 */
package fr.belrabex.daeau.referentials.watershed.model

import ai.x.play.json.Jsonx
import play.api.libs.json._

import scala.util.Try

case class SsWaterShedSandre(
                              CdEuSsBassinDCEAdmin: String,
                              NomSsBassinDCEAdmin: Option[String] = None,
                              BassinDCE: Option[WaterShedSandre] = None,
                              StSsBassinDCEAdmin: Option[String] = None
                            )

object SsWaterShedSandre {
  implicit val format: Format[SsWaterShedSandre] = Jsonx.formatCaseClass[SsWaterShedSandre]

  implicit val read = new Reads[Seq[SsWaterShedSandre]] {
    override def reads(json: JsValue): JsResult[Seq[SsWaterShedSandre]] = {
      Try(json.as[JsArray]).toOption match {
        case Some(array) =>
          val jsonValues = array.value.map(jsValue => jsValue.validate[SsWaterShedSandre].asOpt)
          // One element that fails to parse rejects the whole array, and the JsError carries no
          // detail.
          if(jsonValues.forall(jsonValue => jsonValue.isDefined))
            JsSuccess(jsonValues.flatten)
          else JsError(Seq())
        // Not an array: a single valid object becomes a one-element Seq, and anything else yields
        // an empty Seq rather than an error.
        case None => json.validate[SsWaterShedSandre].asOpt match {
          case Some(result) => JsSuccess(Seq(result))
          case None => JsSuccess(Seq())
        }
      }
    }
  }
}
