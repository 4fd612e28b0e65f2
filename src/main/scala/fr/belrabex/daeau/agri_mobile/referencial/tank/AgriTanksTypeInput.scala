/*
 * Describes a tank type with five optional fields: name, eligibility, percent, update date and
 * update login. The record can be built from a database row through an anorm parser, or converted
 * to and from JSON through a hand-written Play Format. Reading JSON checks each field on its own
 * and gathers every failure before building the record. Writing JSON leaves out fields whose value
 * is null.
 */
package fr.belrabex.daeau.agri_mobile.referencial.tank

import java.io.{PrintWriter, StringWriter}

import anorm.RowParser
import anorm.SqlParser.get
import ai.x.play.json.{JsLookupResultExtensions, OptionValidationDispatcher}
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.{JsonValidationError => ValidationError}
import anorm.~

case class AgriTanksTypeInput (
  name: Option[String],
  eligibility: Option[Boolean],
  percent: Option[Double],
  updateDate: Option[DateTime],
  updateLogin: Option[String]
)

object AgriTanksTypeInput {
  /**
   * Columns are read by position, 1 to 5, and column 0 is skipped. The order of the get calls must
   * match the constructor's argument order, because the pattern on the next lines binds them in
   * sequence. Each column is read as an Option.
   */
  implicit val parser : RowParser[AgriTanksTypeInput] = {
    get[Option[String]](1) ~
      get[Option[Boolean]](2) ~
      get[Option[Double]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[String]](5) map {
      case name ~ eligibility ~ percent ~ updateDate ~ updateLogin =>
        AgriTanksTypeInput(name, eligibility, percent, updateDate, updateLogin)
    }
  }
  /**
   * Both reads and writes of the implicit Format are needed for JSON handling in both directions.
   */
  implicit val accessibilitesWrites: Format[AgriTanksTypeInput] = new Format[AgriTanksTypeInput] {
    def reads(json: JsValue): JsResult[AgriTanksTypeInput] = {
      // A successful field read is kept as is; otherwise the path resolution error takes precedence
      val o1 = {
        val p = JsPath() \ "name"
        // repath(p) files any failure under the field's own path, such as /name, so error messages
        // point at the offending key.
        val r = ({
          val bpath = json \ "name"
          (if(bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[String]](OptionValidationDispatcher.dispatchOption[String](Reads.StringReads)) else bpath.validateAuto[Option[String]](OptionValidationDispatcher.dispatchOption[String](Reads.StringReads))).repath(p)
        })
        // A failed read is passed through asSingleJsResult: if the key does not resolve, that
        // lookup error takes the place of r; if it does resolve, the flatMap returns r's own
        // error.
        r match {
          case _: JsSuccess[_] => r
          case _ => p.asSingleJsResult(json) .flatMap(_ => r)
        }
      }
      val o3 = {
        val p = JsPath() \ "eligibility"
        val r = ({
          val bpath = json \ "eligibility"
          (if(bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[Boolean]](OptionValidationDispatcher.dispatchOption[Boolean](Reads.BooleanReads)) else bpath.validateAuto[Option[Boolean]](OptionValidationDispatcher.dispatchOption[Boolean](Reads.BooleanReads))).repath(p)
        })
        r match {
          case _: JsSuccess[_] => r
          case _ => p.asSingleJsResult(json) .flatMap(_ => r)
        }
      }
      val o5 = {
        val p = JsPath() \ "percent"
        val r = ({
          val bpath = json \ "percent"
          (if(bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[Double]](OptionValidationDispatcher.dispatchOption[Double](Reads.DoubleReads)) else bpath.validateAuto[Option[Double]](OptionValidationDispatcher.dispatchOption[Double](Reads.DoubleReads))).repath(p)
        })
        r match {
          case _: JsSuccess[_] => r
          case _ => p.asSingleJsResult(json) .flatMap(_ => r)
        }
      }
      val o7 = {
        val p = JsPath() \ "updateDate"
        val r = ({
          val bpath = json \ "updateDate"
          (if(bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[DateTime]](OptionValidationDispatcher.dispatchOption[DateTime](Reads.DefaultJodaDateReads)) else bpath.validateAuto[Option[DateTime]](OptionValidationDispatcher.dispatchOption[DateTime](Reads.DefaultJodaDateReads))).repath(p)
        })
        r match {
          case _: JsSuccess[_] => r
          case _ => p.asSingleJsResult(json) .flatMap(_ => r)
        }
      }
      val o9 = {
        val p = JsPath() \ "updateLogin"
        val r = ({
          val bpath = json \ "updateLogin"
          (if(bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[String]](OptionValidationDispatcher.dispatchOption[String](Reads.StringReads)) else bpath.validateAuto[Option[String]](OptionValidationDispatcher.dispatchOption[String](Reads.StringReads))).repath(p)
        })
        r match {
          case _: JsSuccess[_] => r
          case _ => p.asSingleJsResult(json) .flatMap(_ => r)
        }
      }

      // Errors from all five fields are collected rather than stopping at the first, so a bad
      // percent and a bad updateDate are reported together.
      val errors = Seq[JsResult[_]](o1, o3, o5, o7, o9).collect {
        case JsError(values) => values
      }.flatten

      if(errors.isEmpty) {
        // Calling .get on each result is only reached when errors is empty, so every result here
        // is a JsSuccess.
        try {
          JsSuccess(AgriTanksTypeInput(
            o1.get,
            o3.get,
            o5.get,
            o7.get,
            o9.get
          ))
        } catch {
          // An IllegalArgumentException thrown while building the record becomes a JsError
          // carrying the full stack trace text.
          case ex: IllegalArgumentException =>
            val sw = new StringWriter
            ex.printStackTrace(new PrintWriter(sw))
            JsError(ValidationError(sw.toString, ex))
        }
      }
      else
        JsError(errors)
    }

    // Each None is written by Json.toJson as JsNull and then filtered out, so a record with
    // percent = None produces an object with no "percent" key.
    def writes(obj: AgriTanksTypeInput) =
      JsObject(
        Seq[(String, JsValue)](
          "name" -> Json.toJson(obj.name),
          "eligibility" -> Json.toJson(obj.eligibility),
          "percent" -> Json.toJson(obj.percent),
          "updateDate" -> Json.toJson(obj.updateDate),
          "updateLogin" -> Json.toJson(obj.updateLogin)
        ).filterNot(_._2 == JsNull)
      )
  }
}
