package fr.belrabex.daeau.referentials.parameter.domain

import play.api.libs.json._
import ai.x.play.json.Jsonx

import scala.util.Try

/**
  * Parameter synonym's domain
  * @param CdSynonymeParametre Parameter synonym's code
  * @param LbSynonymeParametre Parameter synonym's label
  */
case class SynonymeParam(
  CdSynonymeParametre: String,
  LbSynonymeParametre: Option[String] = None
)

object SynonymeParam{

  implicit val format: Format[SynonymeParam] = Jsonx.formatCaseClass[SynonymeParam]

  // Accepts either an array of synonyms or a single synonym
  implicit val read = new Reads[Seq[SynonymeParam]] {
    override def reads(json: JsValue) = {
      Try(json.as[JsArray]).toOption match {
        case Some(jsonArray) =>
          val jsonValues = jsonArray.value.map(element => element.validate[SynonymeParam].asOpt)
          // One invalid element rejects the whole array, and the error carries no detail; the
          // valid elements are not kept.
          if (!jsonValues.exists(_.isEmpty)) {
            JsSuccess(jsonValues.flatten)
          } else JsError(Seq())
        case None => json.validate[SynonymeParam].asOpt match {
          case Some(result) => JsSuccess(Seq(result))
          // Anything that is neither an array nor a synonym, JsNull included, reads as an empty
          // list rather than an error.
          case None => JsSuccess(Seq())
        }
      }
    }
  }
}
