/*
 * Converts emission declarations between JSON and a case class of five optional fields, and reads
 * them from SQL rows with anorm. The JSON reader validates each field separately and gathers all
 * errors before building the object. The writer leaves out None fields. The row parser maps
 * anneedeclaration, libelle, polluant, quantite and unite onto year, environment, pollutant,
 * quantity and unit.
 */
package fr.belrabex.daeau.installation.domain.territory

import ai.x.play.json.JsLookupResultExtensions
import anorm.SqlParser._
import anorm.~
import play.api.libs.json._

case class EmissionDeclaration(
  year: Option[Int],
  environment: Option[String],
  pollutant: Option[String],
  quantity: Option[Float],
  unit: Option[String]
  )

object EmissionDeclaration {

  implicit val emissionDeclarationFormat = new Format[EmissionDeclaration] {
    override def reads(json: JsValue): JsResult[EmissionDeclaration] = {
      // A failed field falls back to the path resolution error when the path itself cannot be resolved
      def field[T](name: String)(validate: JsLookupResult => JsResult[T]): JsResult[T] = {
        val path = JsPath \ name
        val resolved = path.asSingleJsResult(json)
        val result = validate(json \ name).repath(path)
        // On failure, flatMap returns the path lookup error when the key cannot be resolved;
        // otherwise the validation error, repathed to the field name, is kept.
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }

      val year = field("year")(_.validateAuto[Option[Int]])
      val environment = field("environment")(_.validateAuto[Option[String]])
      val pollutant = field("pollutant")(_.validateAuto[Option[String]])
      val quantity = field("quantity")(_.validateAuto[Option[Float]])
      val unit = field("unit")(_.validateAuto[Option[String]])

      // Typed as JsResult[_] so the differently typed results can be scanned together, reporting
      // every failing field rather than only the first.
      val errors = Seq[JsResult[_]](year, environment, pollutant, quantity, unit).collect {
        case JsError(values) => values
      }.flatten

      if (errors.isEmpty) {
        try {
          // Each .get succeeds here because no field result was an error.
          JsSuccess(EmissionDeclaration(
            year.get,
            environment.get,
            pollutant.get,
            quantity.get,
            unit.get
          ))
        } catch {
          // An IllegalArgumentException from construction becomes a JsError holding the stack
          // trace text and the exception.
          case t: IllegalArgumentException =>
            import java.io.PrintWriter
            import java.io.StringWriter
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            t.printStackTrace(pw)
            JsError(JsonValidationError(sw.toString, t))
        }
      } else {
        JsError(errors)
      }
    }

    override def writes(obj: EmissionDeclaration): JsObject = {
      // None values serialize to JsNull and are filtered out, so absent fields are omitted rather
      // than written as null.
      JsObject(Seq(
        "year" -> Json.toJson(obj.year),
        "environment" -> Json.toJson(obj.environment),
        "pollutant" -> Json.toJson(obj.pollutant),
        "quantity" -> Json.toJson(obj.quantity),
        "unit" -> Json.toJson(obj.unit)
      ).filterNot(_._2 == JsNull))
    }
  }

  val parser = {
    get[Option[Int]]("anneedeclaration") ~
      get[Option[String]]("libelle") ~
      get[Option[String]]("polluant") ~
      get[Option[Float]]("quantite") ~
      get[Option[String]]("unite") map {
      case year ~ environment ~ pollutant ~ quantity ~ unit =>
        EmissionDeclaration(year, environment, pollutant, quantity, unit)
    }
  }
}
