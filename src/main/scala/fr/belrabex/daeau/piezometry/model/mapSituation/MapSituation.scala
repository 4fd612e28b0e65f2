/*
 * Models a map situation record in which only the integer id is required and every other field is
 * optional. It also shows how that record moves between database rows and JSON. The Anorm parser
 * builds the record from nineteen result columns taken in fixed positional order. The JSON format
 * reads each key separately, gathers every field error before building anything, and on writing
 * leaves out fields whose value is None. Because both converters are implicit members of the
 * companion, Anorm queries and Play JSON calls find them without an import.
 */
package fr.belrabex.daeau.piezometry.model.mapSituation

import java.io.{PrintWriter, StringWriter}

import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._
import ai.x.play.json.{JsLookupResultExtensions, OptionValidationDispatcher}

/**
 * All fields except id default to None, so MapSituation(5) is a valid value with every optional
 * field empty.
 */
case class MapSituation(id: Int,
                        name: Option[String] = None,
                        date: Option[DateTime] = None,
                        updateLogin: Option[String] = None,
                        updateDate: Option[DateTime] = None,
                        nbValues: Option[Int] = None,
                        status: Option[Int] = None,
                        params: Option[String] = None,
                        progress: Option[Double] = None,
                        indicatorType: Option[Int] = None,
                        calculType: Option[String] = None,
                        startPeriod: Option[DateTime] = None,
                        endPeriod: Option[DateTime] = None,
                        recurrence: Option[String] = None,
                        typeId: Option[Int] = None,
                        sheduled: Option[Boolean] = None,
                        accessRight: Option[String] = None,
                        default: Option[Boolean] = None,
                        usePredict: Option[Boolean] = None)

object MapSituation {
    // Columns are read by position
    implicit val parser: RowParser[MapSituation] = {
        // Column 1 is read as a non-optional Int, so a null or missing id fails the row. Every
        // later column accepts null as None.
        get[Int](1) ~
        get[Option[String]](2) ~
        get[Option[DateTime]](3) ~
        get[Option[String]](4) ~
        get[Option[DateTime]](5) ~
        get[Option[Int]](6) ~
        get[Option[Int]](7) ~
        get[Option[String]](8) ~
        get[Option[Double]](9) ~
        get[Option[Int]](10) ~
        get[Option[String]](11) ~
        get[Option[DateTime]](12) ~
        get[Option[DateTime]](13) ~
        get[Option[String]](14) ~
        get[Option[Int]](15) ~
        get[Option[Boolean]](16) ~
        get[Option[String]](17) ~
        get[Option[Boolean]](18) ~
        get[Option[Boolean]](19) map {
          // The pattern must list the values in the same order as the get chain above. Swapping
          // two columns of the same type, such as startPeriod and endPeriod, would still compile
          // but would fill the wrong fields.
          case id ~ name ~ date ~ updateLogin ~ updateDate ~ nbValues ~ status ~ params ~ progress ~
            indicatorType ~ calculType ~ startPeriod ~ endPeriod ~ recurrence ~ typeId ~ sheduled ~ accessRight ~ default ~ usePredict =>
              MapSituation(id, name, date, updateLogin, updateDate, nbValues, status, params, progress, indicatorType,
                calculType, startPeriod, endPeriod, recurrence, typeId, sheduled, accessRight, default, usePredict)
        }
    }

    /**
     * This hand-written Format reads all nineteen keys before deciding, so one failed read reports
     * every bad field rather than only the first.
     */
    implicit val format: Format[MapSituation] = new Format[MapSituation] {
        override def reads(json: JsValue): JsResult[MapSituation] = {
            // Returns the decoded value for one key. If decoding fails and the key also cannot be
            // found at its path, the lookup error is returned instead of the decoding error. If
            // the key exists but holds the wrong type, the decoding error is kept.
            def field[A](key: String)(implicit dispatcher: OptionValidationDispatcher[A]): JsResult[A] = {
                val path = JsPath \ key
                val resolved = path.asSingleJsResult(json)
                // The error is re-pathed to /key so that, for example, a string in "status" is
                // reported under /status.
                val result = (json \ key).validateAuto[A].repath(path)
                (result, resolved) match {
                    case (JsSuccess(_, _), _) => result
                    // Since resolved is a JsError here, flatMap never runs result and simply
                    // yields the lookup error.
                    case (JsError(_), JsError(_)) => resolved.flatMap(_ => result)
                    case (JsError(_), _) => result
                }
            }
            val o1 = field[Int]("id")
            val o2 = field[Option[String]]("name")
            val o3 = field[Option[DateTime]]("date")
            val o4 = field[Option[String]]("updateLogin")
            val o5 = field[Option[DateTime]]("updateDate")
            val o6 = field[Option[Int]]("nbValues")
            val o7 = field[Option[Int]]("status")
            val o8 = field[Option[String]]("params")
            val o9 = field[Option[Double]]("progress")
            val o10 = field[Option[Int]]("indicatorType")
            val o11 = field[Option[String]]("calculType")
            val o12 = field[Option[DateTime]]("startPeriod")
            val o13 = field[Option[DateTime]]("endPeriod")
            val o14 = field[Option[String]]("recurrence")
            val o15 = field[Option[Int]]("typeId")
            val o16 = field[Option[Boolean]]("sheduled")
            val o17 = field[Option[String]]("accessRight")
            val o18 = field[Option[Boolean]]("default")
            val o19 = field[Option[Boolean]]("usePredict")
            // The results are gathered into one Seq[JsResult[_]] so that every failure's path and
            // messages can be merged into a single error list.
            Seq[JsResult[_]](o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12, o13, o14, o15, o16, o17, o18, o19)
              .collect { case JsError(values) => values }.flatten match {
                // An empty error list means all nineteen results are JsSuccess, so each .get below
                // returns its value without throwing.
                case Seq() =>
                  try
                    JsSuccess(
                      MapSituation(o1.get,
                                   o2.get,
                                   o3.get,
                                   o4.get,
                                   o5.get,
                                   o6.get,
                                   o7.get,
                                   o8.get,
                                   o9.get,
                                   o10.get,
                                   o11.get,
                                   o12.get,
                                   o13.get,
                                   o14.get,
                                   o15.get,
                                   o16.get,
                                   o17.get,
                                   o18.get,
                                   o19.get))
                  catch {
                    // An IllegalArgumentException raised while building the record becomes a
                    // JsError whose message is the full stack trace text, rather than escaping
                    // from reads.
                    case e: IllegalArgumentException =>
                      val sw = new StringWriter
                      val pw = new PrintWriter(sw)
                      e.printStackTrace(pw)
                      JsError(ValidationError(sw.toString, e))
                  }
                // Errors from several fields are returned together, for example both /id and /date
                // when both fail.
                case errors => JsError(errors)
              }
        }
        // The output is built from explicit key/value pairs, so the key names here must match
        // those used in reads for a value to survive a write-then-read round trip.
        override def writes(obj: MapSituation): JsObject = {
            // Pairs whose value is JsNull are dropped, so None fields are omitted rather than
            // written as null. MapSituation(5) therefore writes {"id":5}.
            JsObject(
                Seq(
                "id" -> play.api.libs.json.Json.toJson(obj.id),
                "name" -> play.api.libs.json.Json.toJson(obj.name),
                "date" -> play.api.libs.json.Json.toJson(obj.date),
                "updateLogin" -> play.api.libs.json.Json.toJson(obj.updateLogin),
                "updateDate" -> play.api.libs.json.Json.toJson(obj.updateDate),
                "nbValues" -> play.api.libs.json.Json.toJson(obj.nbValues),
                "status" -> play.api.libs.json.Json.toJson(obj.status),
                "params" -> play.api.libs.json.Json.toJson(obj.params),
                "progress" -> play.api.libs.json.Json.toJson(obj.progress),
                "indicatorType" -> play.api.libs.json.Json.toJson(obj.indicatorType),
                "calculType" -> play.api.libs.json.Json.toJson(obj.calculType),
                "startPeriod" -> play.api.libs.json.Json.toJson(obj.startPeriod),
                "endPeriod" -> play.api.libs.json.Json.toJson(obj.endPeriod),
                "recurrence" -> play.api.libs.json.Json.toJson(obj.recurrence),
                "typeId" -> play.api.libs.json.Json.toJson(obj.typeId),
                "sheduled" -> play.api.libs.json.Json.toJson(obj.sheduled),
                "accessRight" -> play.api.libs.json.Json.toJson(obj.accessRight),
                "default" -> play.api.libs.json.Json.toJson(obj.default),
                "usePredict" -> play.api.libs.json.Json.toJson(obj.usePredict)).filterNot(_._2 == JsNull))
        }
    }
}
