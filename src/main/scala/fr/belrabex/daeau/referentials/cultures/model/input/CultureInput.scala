/*
 * Models a culture payload whose fields are all optional, and converts it to and from JSON. Reads
 * validates every field on its own and gathers all field errors into one JsError rather than
 * stopping at the first. Writes leaves out empty fields. toCulture attaches a numeric id to turn
 * the payload into a Culture. Two tuple readers unwrap the payload from a "culture" key next to a
 * "user" string or an "id" integer.
 */
package fr.belrabex.daeau.referentials.cultures.model.input

import ai.x.play.json.JsLookupResultExtensions
import ai.x.play.json.OptionValidationDispatcher
import fr.belrabex.daeau.referentials.cultures.model.Culture
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

case class CultureInput (
    name : Option[String] = None,
    teteRotation : Option[Boolean] = None,
    legumineuse : Option[Boolean] = None,
    periodeSemence : Option[Int] = None,
    referentiel : Option[Boolean] = None,
    idFamille : Option[Int] = None,
    limitCropRotations : Option[Boolean] = None,
    usermaj : Option[String] = None
)

object CultureInput {
  /**
   * Copies every field unchanged, so None values stay None in the resulting Culture.
   */
  def toCulture(id : Int, culturesInput: CultureInput) : Culture =
    Culture(id, culturesInput.name, culturesInput.teteRotation, culturesInput.legumineuse, culturesInput.periodeSemence,
      culturesInput.referentiel, culturesInput.idFamille, culturesInput.limitCropRotations, culturesInput.usermaj)

  implicit val readCulture: Format[CultureInput] = new Format[CultureInput] {
    def reads(json: JsValue): JsResult[CultureInput] = {
      // a failed field reports the path lookup error first, then its own validation error
      def validateField[T](field: String)(implicit dispatcher: OptionValidationDispatcher[T]): JsResult[T] = {
        val path = JsPath \ field
        val resolved = path.asSingleJsResult(json)
        // validateAuto with an Option type is meant to let an absent field read as None instead of
        // failing; repath tags any error with this field's name.
        val result = (json \ field).validateAuto[T].repath(path)
        result match {
          case JsSuccess(_, _) => result
          // On failure, if the path lookup itself failed, flatMap returns only that lookup error;
          // otherwise the field's own validation error is kept.
          case _ => resolved.flatMap(_ => result)
        }
      }

      val nameOpt = validateField[Option[String]]("name")
      val teteRotOpt = validateField[Option[Boolean]]("teteRotation")
      val legumineuseOpt = validateField[Option[Boolean]]("legumineuse")
      val periodeSemenceOpt = validateField[Option[Int]]("periodeSemence")
      val referentielOpt = validateField[Option[Boolean]]("referentiel")
      val idFamilleOpt = validateField[Option[Int]]("idFamille")
      val limitCropRotationsOpt = validateField[Option[Boolean]]("limitCropRotations")
      val usermajOpt = validateField[Option[String]]("usermaj")

      val errors: Seq[(JsPath, Seq[ValidationError])] = Seq(nameOpt, teteRotOpt, legumineuseOpt, periodeSemenceOpt, referentielOpt,
          idFamilleOpt, limitCropRotationsOpt, usermajOpt).collect { case JsError(e) => e }.flatten

      // The get calls below are reached only when every field is JsSuccess.
      if (errors.isEmpty)
        try {
          JsSuccess(CultureInput(nameOpt.get, teteRotOpt.get, legumineuseOpt.get, periodeSemenceOpt.get,
            referentielOpt.get, idFamilleOpt.get, limitCropRotationsOpt.get, usermajOpt.get))
        }
        catch {
          // An IllegalArgumentException thrown while building the object becomes a JsError whose
          // message is the full stack trace text.
          case e: IllegalArgumentException =>
            import java.io.PrintWriter
            import java.io.StringWriter
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
        }
      else JsError(errors)
    }

    // None fields serialise to JsNull and are filtered out, so CultureInput(name = Some("blé"))
    // writes {"name":"blé"}.
    def writes(obj: CultureInput): JsObject = JsObject(Seq(
      "name" -> Json.toJson(obj.name),
      "teteRotation" -> Json.toJson(obj.teteRotation),
      "legumineuse" -> Json.toJson(obj.legumineuse),
      "periodeSemence" -> Json.toJson(obj.periodeSemence),
      "referentiel" -> Json.toJson(obj.referentiel),
      "idFamille" -> Json.toJson(obj.idFamille),
      "limitCropRotations" -> Json.toJson(obj.limitCropRotations),
      "usermaj" -> Json.toJson(obj.usermaj)
    ).filterNot(filteredObj => filteredObj._2 == JsNull))
  }

  /**
   * Expects {"user": "...", "culture": {...}} and yields (user, input).
   */
  implicit val readUserAndCulture: Reads[(String, CultureInput)] = (
    (JsPath \ "user").read[String] and
    (JsPath \ "culture").read[CultureInput]
  ).tupled

  /**
   * Expects an integer "id" with a "culture" object and yields (id, input).
   */
  implicit val readUpdateCulture: Reads[(Int, CultureInput)] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "culture").read[CultureInput]
  ).tupled
}
