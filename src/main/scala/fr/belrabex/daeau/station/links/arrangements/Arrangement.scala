/*
 * Models one station arrangement and converts it between a domain ArrangementInput, JSON through
 * the implicit Play Format, and a database row through the implicit Anorm RowParser. Reading JSON
 * validates each field on its own and reports every field error together instead of stopping at
 * the first. Writing JSON leaves out any field that serializes to null. The JSON reader and the
 * row parser both rely on the constructor's field order.
 */
package fr.belrabex.daeau.station.links.arrangements

import ai.x.play.json.{JsLookupResultExtensions, OptionValidationDispatcher}
import fr.belrabex.daeau.installation.domain.input.ArrangementInput
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._

case class Arrangement(idStation: Int,
                       startDate: Option[DateTime],
                       endDate: Option[DateTime],
                       descriptive: Option[String],
                       value: Option[Double],
                       arrangementType: Option[Double],
                       keyCode: Option[Double])

object Arrangement {
  import java.io._
  import anorm.{RowParser, ~}
  import anorm.SqlParser._

  /**
   * The installationId argument becomes idStation, and every other field is copied from the input
   * unchanged.
   */
  def toArrangement(input: ArrangementInput, installationId: Int) : Arrangement = {
    Arrangement(installationId, input.startDate, input.endDate,
      input.descriptive, input.value, input.arrangementType,
      input.keyCode)
  }

  implicit val arrangementFormat = new Format[Arrangement] {
    def reads(json: JsValue) = {

      // A failed field reports the lookup error of its path first, if the path cannot be resolved
      def readField[T](name: String)(implicit dispatcher: OptionValidationDispatcher[T]): JsResult[T] = {
        val path = JsPath \ name
        // resolved is an error when the key is absent and is used only when validation fails, so a
        // missing key reports the lookup error at path while a present but invalid value reports
        // its own validation error.
        val resolved = path.asSingleJsResult(json)
        val result = (json \ name).validateAuto[T].repath(path)
        result match {
          case success @ JsSuccess(_, _) => success
          case _ => resolved.flatMap(_ => result)
        }
      }

      // Read each field, collect results or errors
      val withResultsOrErrors = Seq[JsResult[_]](
        readField[Int]("idStation"),
        readField[Option[DateTime]]("startDate"),
        readField[Option[DateTime]]("endDate"),
        readField[Option[String]]("descriptive"),
        readField[Option[Double]]("value"),
        readField[Option[Double]]("arrangementType"),
        readField[Option[Double]]("keyCode")
      )

      // Filter all errors
      withResultsOrErrors.collect{case JsError(e) => e}.flatten match {
        // If there are no errors then we can safely get arguments and apply
        // them to the case class
        case Nil => try {
          // Indexes 0 to 6 follow the order of the Seq above and of the constructor parameters, so
          // reordering one without the other makes the casts read the wrong field.
          JsSuccess(Arrangement(
            withResultsOrErrors(0).get.asInstanceOf[Int],
            withResultsOrErrors(1).get.asInstanceOf[Option[DateTime]],
            withResultsOrErrors(2).get.asInstanceOf[Option[DateTime]],
            withResultsOrErrors(3).get.asInstanceOf[Option[String]],
            withResultsOrErrors(4).get.asInstanceOf[Option[Double]],
            withResultsOrErrors(5).get.asInstanceOf[Option[Double]],
            withResultsOrErrors(6).get.asInstanceOf[Option[Double]])
          )
        } catch {
          // An IllegalArgumentException raised while building the result becomes a JsError whose
          // message is the full stack trace text.
          case e: IllegalArgumentException => {
            val sw: StringWriter = new StringWriter()
            val pw: PrintWriter = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
          }
        }
        // If there are errors just send them back
        case errors => JsError(errors)
      }
    }

    def writes(obj: Arrangement) = JsObject(Seq[(String, JsValue)](
      "idStation" -> Json.toJson(obj.idStation),
      "startDate" -> Json.toJson(obj.startDate),
      "endDate" -> Json.toJson(obj.endDate),
      "descriptive" -> Json.toJson(obj.descriptive),
      "value" -> Json.toJson(obj.value),
      "arrangementType" -> Json.toJson(obj.arrangementType),
      "keyCode" -> Json.toJson(obj.keyCode)
    ).filterNot( {
      // None fields are written as JsNull and dropped here, so an Arrangement with value = None
      // produces JSON with no value key.
      case (_,v:JsNull.type) => true
      case _ => false
    }))
  }

  implicit val parser: RowParser[Arrangement] = {
    // Columns are read by 1-based position, so the query must select idStation first and keyCode
    // seventh; a NULL in an Option column yields None.
    get[Int](1)~
    get[Option[DateTime]](2)~
    get[Option[DateTime]](3)~
    get[Option[String]](4)~
    get[Option[Double]](5)~
    get[Option[Double]](6)~
    get[Option[Double]](7) map {
      case idStation ~ startDate ~ endDate ~ descriptive ~ value ~ arrangementType ~ keyCode =>
        Arrangement(idStation, startDate, endDate, descriptive, value, arrangementType, keyCode)
    }
  }
}
