/*
 * Converts a tank's security equipment record between database rows and JSON. The row parser reads
 * six columns by position into TankSecurity. The Format checks every JSON field on its own and
 * gathers all field errors before building the object. When writing, it leaves out fields whose
 * value is None.
 */
package fr.belrabex.daeau.installation.links.tank.security

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.{JsLookupResultExtensions, OptionValidationDispatcher}
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._

case class TankSecurity(idStation: Long,
                       equipment: Option[Long],
                       presence: Option[Boolean],
                       lastControleDate: Option[DateTime],
                       comment: Option[String],
                       equipmentStateCode: Option[Long])

object TankSecurity {
  implicit val parser: RowParser[TankSecurity] = {
    // Columns are read by position, 1 to 6, so the query's select order must match the
    // constructor's order; idStation is the only column that cannot be null.
    get[Long](1) ~
    get[Option[Long]](2) ~ get[Option[Boolean]](3) ~
    get[Option[DateTime]](4) ~ get[Option[String]](5) ~
    get[Option[Long]](6) map {
      case idStation ~ equipment ~ presence ~ lastControleDate ~ comment ~ equipmentStateCode =>
        TankSecurity(idStation, equipment, presence, lastControleDate, comment, equipmentStateCode)
    }
  }

  implicit val writer: Format[TankSecurity] = new Format[TankSecurity] {
    // Validates one field; when validation fails, an unresolvable path is reported instead of the field's own error
    private def readField[T](json: JsValue, name: String)(implicit dispatcher: OptionValidationDispatcher[T]): JsResult[T] = {
      val path = JsPath \ name
      val resolved = path.asSingleJsResult(json)
      val result = (json \ name).validateAuto[T].repath(path)
      // Example: if idStation is missing, the path lookup's error is returned; if it holds a
      // string, the field's own type error, repathed to idStation, is kept.
      result match {
        case _: JsSuccess[_] => result
        case _ => resolved.flatMap(_ => result)
      }
    }

    override def reads(json : JsValue) : JsResult[TankSecurity] = {
      val o1 = readField[Long](json, "idStation")
      val o2 = readField[Option[Long]](json, "equipment")
      val o3 = readField[Option[Boolean]](json, "presence")
      val o4 = readField[Option[DateTime]](json, "lastControleDate")
      val o5 = readField[Option[String]](json, "comment")
      val o6 = readField[Option[Long]](json, "equipmentStateCode")
      // All six fields are read before any check, so one JsError lists every failing field rather
      // than stopping at the first.
      val errors = Seq(o1, o2, o3, o4, o5, o6).collect { case JsError(e) => e }.flatten
      if (errors.isEmpty) {
        try {
          // Each get runs only when errors is empty, so none throws here; any
          // IllegalArgumentException becomes a JsError whose message is the stack trace text.
          JsSuccess(TankSecurity(o1.get, o2.get, o3.get, o4.get, o5.get, o6.get))
        } catch {
          case e: IllegalArgumentException =>
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError.apply(ValidationError(sw.toString, e))
        }
      } else {
        JsError(errors)
      }
    }

    // Values equal to JsNull, which is what None writes as, are dropped, so an absent key is
    // written instead of null.
    override def writes(obj: TankSecurity): JsObject = JsObject(Seq(
      "idStation" -> Json.toJson(obj.idStation),
      "equipment" -> Json.toJson(obj.equipment),
      "presence" -> Json.toJson(obj.presence),
      "lastControleDate" -> Json.toJson(obj.lastControleDate),
      "comment" -> Json.toJson(obj.comment),
      "equipmentStateCode" -> Json.toJson(obj.equipmentStateCode)
    ).filterNot(field => field._2.equals(JsNull)))
  }
}
