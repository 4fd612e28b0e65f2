/*
 * Holds a parameter record with a required code and optional descriptive, chemical and
 * microbiological parts. A generated Format converts one record to and from JSON, and a Reads for
 * sequences reuses that Format for each element.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import play.api.libs.json._

import scala.util.Try

case class ParametreSandre(CdParametre: String,
                           NomParametre: Option[String] = None,
                           StParametre: Option[String] = None,
                           DateCreationParametre: Option[String] = None,
                           DateMajParametre: Option[String] = None,
                           AuteurParametre: Option[String] = None,
                           LbCourtParametre: Option[String] = None,
                           LbLongParametre: Option[String] = None,
                           DfParametre: Option[String] = None,
                           ParametreCalcule: Option[String] = None,
                           SynonymeParametre: Option[Seq[SynonymeParam]] = None,
                           ParametreChimique: Option[ParametreChimique] = None,
                           ParametreMicrobiologique: Option[ParametreMicrobiologique] = None)

object ParametreSandre {
  /**
   * Despite its name, this Format both reads and writes one record; the sequence Reads below
   * passes it explicitly.
   */
  implicit val writes: Format[ParametreSandre] = Jsonx.formatCaseClass[ParametreSandre]

  // Accepts either a JSON array or a single object; an array fails if any element is invalid
  implicit val read: Reads[Seq[ParametreSandre]] = new Reads[Seq[ParametreSandre]] {
    override def reads(json: JsValue): JsResult[Seq[ParametreSandre]] = {
      // `as` throws on any non-array value, so `Try` sends objects, strings and numbers to the
      // single-record branch.
      Try(json.as[JsArray]).toOption match {
        case Some(jsonArray) =>
          val jsonValues = jsonArray.value.map(jsValue => jsValue.validate[ParametreSandre](writes).asOpt)
          // For example, `[valid, invalid]` gives `[Some, None]`, so `forall` fails and the result
          // is a `JsError` carrying no messages.
          if (jsonValues forall (_.isDefined)) JsSuccess(jsonValues.flatten)
          else JsError(Seq())
        case None =>
          json.validate[ParametreSandre](writes).asOpt match {
            case Some(value) => JsSuccess(Seq(value))
            // An invalid single value, such as a bare number, becomes an empty success rather than
            // an error, unlike the array branch.
            case _ => JsSuccess(Seq())
          }
      }
    }
  }
}
