/*
 * Converts production-unit event records between JSON, database rows and Scala values. The case
 * class holds one event. Its companion supplies an implicit JSON Format that checks every field on
 * its own and reports all field errors together. Its writes leave out absent optional fields, and
 * the reads turn those missing keys back into None, so written JSON reads back into an equal
 * value. An Anorm row parser builds the same class from a query row by column name, and small
 * Reads pull identifiers, a user name, or an event paired with a user out of request bodies.
 */
package fr.belrabex.daeau.production_unit.domain

import java.io.{PrintWriter, StringWriter}

import play.api.libs.json.{JsonValidationError => ValidationError}
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._
import ai.x.play.json.JsLookupResultExtensions

/**
 * Only code and number are required. updateLogin and updateDate default to None, but eventType,
 * declared after them, has no default, so a positional call must still pass all thirteen values.
 */
case class ProductionUnitEvent(
  code                : Int,
  number              : Int,
  date                : Option[DateTime],
  ns                  : Option[Double],
  comment             : Option[String],
  eventHour           : Option[DateTime],
  contactCode         : Option[Int],
  campaignsCode       : Option[Int],
  diagnostic          : Option[Boolean],
  diagnosticDeadline  : Option[DateTime],
  updateLogin         : Option[String]   = None,
  updateDate          : Option[DateTime] = None,
  eventType           : Option[String]
)

object ProductionUnitEvent {
  /**
   * Although named for writing, this is a Format that serves both directions. Being implicit, it
   * is the instance that productionUnitEventUpdateReads picks up for the nested event.
   */
  implicit val installationEventWrites: Format[ProductionUnitEvent] = new Format[ProductionUnitEvent] {
    // Each field is validated in its own block into a separate JsResult, so one bad field does not
    // stop the others from being checked; the results are then merged below.
    def reads(json: JsValue): JsResult[ProductionUnitEvent] = {
      // each field: keep the validated value when it succeeds, otherwise fail on the path lookup first
      val codeValue = {
        val bpath = json \ "code"
        val path = __ \ "code"
        // asSingleJsResult fails with a missing-path error when the key is absent; its outcome is
        // used only when the typed validation has also failed.
        val resolved = path.asSingleJsResult(json)
        // Both branches make the same call. validateAuto reads the key with the Reads for the
        // target type, and repath puts any error at /code rather than at the root.
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Int].repath(path) else bpath.validateAuto[Int].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          // Worked cases: with "code" absent, resolved fails and its missing-path error is
          // returned; with "code":"x", resolved succeeds and flatMap yields the type error from
          // result instead.
          case _ => resolved.flatMap(_ => result)
        }
      }
      val numberValue = {
        val bpath = json \ "number"
        val path = __ \ "number"
        val resolved = path.asSingleJsResult(json)
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Int].repath(path) else bpath.validateAuto[Int].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      val dateValue = {
        val bpath = json \ "date"
        val path = __ \ "date"
        val resolved = path.asSingleJsResult(json)
        // For this and the other Option-typed fields, the extension's validateAuto gives
        // JsSuccess(None) when the key is missing or null, so these blocks only fail on a value of
        // the wrong type.
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[DateTime]].repath(path) else bpath.validateAuto[Option[DateTime]].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      val nsValue = {
        val bpath = json \ "ns"
        val path = __ \ "ns"
        val resolved = path.asSingleJsResult(json)
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[Double]].repath(path) else bpath.validateAuto[Option[Double]].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      val commentValue = {
        val bpath = json \ "comment"
        val path = __ \ "comment"
        val resolved = path.asSingleJsResult(json)
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[String]].repath(path) else bpath.validateAuto[Option[String]].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      val eventHourValue = {
        val bpath = json \ "eventHour"
        val path = __ \ "eventHour"
        val resolved = path.asSingleJsResult(json)
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[DateTime]].repath(path) else bpath.validateAuto[Option[DateTime]].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      val contactCodeValue = {
        val bpath = json \ "contactCode"
        val path = __ \ "contactCode"
        val resolved = path.asSingleJsResult(json)
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[Int]].repath(path) else bpath.validateAuto[Option[Int]].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      val campaignsCodeValue = {
        val bpath = json \ "campaignsCode"
        val path = __ \ "campaignsCode"
        val resolved = path.asSingleJsResult(json)
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[Int]].repath(path) else bpath.validateAuto[Option[Int]].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      val diagnosticValue = {
        val bpath = json \ "diagnostic"
        val path = __ \ "diagnostic"
        val resolved = path.asSingleJsResult(json)
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[Boolean]].repath(path) else bpath.validateAuto[Option[Boolean]].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      val diagnosticDeadlineValue = {
        val bpath = json \ "diagnosticDeadline"
        val path = __ \ "diagnosticDeadline"
        val resolved = path.asSingleJsResult(json)
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[DateTime]].repath(path) else bpath.validateAuto[Option[DateTime]].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      val updateLoginValue = {
        val bpath = json \ "updateLogin"
        val path = __ \ "updateLogin"
        val resolved = path.asSingleJsResult(json)
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[String]].repath(path) else bpath.validateAuto[Option[String]].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      val updateDateValue = {
        val bpath = json \ "updateDate"
        val path = __ \ "updateDate"
        val resolved = path.asSingleJsResult(json)
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[DateTime]].repath(path) else bpath.validateAuto[Option[DateTime]].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      val eventTypeValue = {
        val bpath = json \ "eventType"
        val path = __ \ "eventType"
        val resolved = path.asSingleJsResult(json)
        val result = if (bpath.isInstanceOf[JsDefined]) bpath.validateAuto[Option[String]].repath(path) else bpath.validateAuto[Option[String]].repath(path)
        (resolved, result) match {
          case (_, r: JsSuccess[_]) => r
          case _ => resolved.flatMap(_ => result)
        }
      }
      // Gathers the errors of all thirteen results in field order. For example, a body with no
      // code and "number":"1" reports both paths in one JsError.
      val jserr = Seq[JsResult[_]](
        codeValue,
        numberValue,
        dateValue,
        nsValue,
        commentValue,
        eventHourValue,
        contactCodeValue,
        campaignsCodeValue,
        diagnosticValue,
        diagnosticDeadlineValue,
        updateLoginValue,
        updateDateValue,
        eventTypeValue
      ) collect { case err : JsError => err } flatMap (_ errors)

      // The get calls run only when no result is a JsError, so none of them throws. The match
      // branches leave each value with a loosely typed result, which is why every value is cast
      // back to its field type.
      if(jserr.isEmpty) JsSuccess(
        try{
          ProductionUnitEvent(
            codeValue.get.asInstanceOf[Int],
            numberValue.get.asInstanceOf[Int],
            dateValue.get.asInstanceOf[Option[DateTime]],
            nsValue.get.asInstanceOf[Option[Double]],
            commentValue.get.asInstanceOf[Option[String]],
            eventHourValue.get.asInstanceOf[Option[DateTime]],
            contactCodeValue.get.asInstanceOf[Option[Int]],
            campaignsCodeValue.get.asInstanceOf[Option[Int]],
            diagnosticValue.get.asInstanceOf[Option[Boolean]],
            diagnosticDeadlineValue.get.asInstanceOf[Option[DateTime]],
            updateLoginValue.get.asInstanceOf[Option[String]],
            updateDateValue.get.asInstanceOf[Option[DateTime]],
            eventTypeValue.get.asInstanceOf[Option[String]]
          )
        } catch {
          // An IllegalArgumentException thrown while building the value becomes a JsError whose
          // message is the full stack trace text. The return leaves reads at once with that error
          // instead of wrapping anything in JsSuccess.
          case e : IllegalArgumentException =>
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            return JsError(ValidationError(sw.toString, e))
        }
      ) else JsError(jserr)
    }

    // Json.toJson writes a None option as JsNull, and the filter then drops those pairs. For
    // example, an event with code 3, number 1 and every option None is written as
    // {"code":3,"number":1}.
    def writes(obj: ProductionUnitEvent): JsObject = JsObject(
      Seq(
        "code" -> Json.toJson(obj.code),
        "number" -> Json.toJson(obj.number),
        "date" -> Json.toJson(obj.date),
        "ns" -> Json.toJson(obj.ns),
        "comment" -> Json.toJson(obj.comment),
        "eventHour" -> Json.toJson(obj.eventHour),
        "contactCode" -> Json.toJson(obj.contactCode),
        "campaignsCode" -> Json.toJson(obj.campaignsCode),
        "diagnostic" -> Json.toJson(obj.diagnostic),
        "diagnosticDeadline" -> Json.toJson(obj.diagnosticDeadline),
        "updateLogin" -> Json.toJson(obj.updateLogin),
        "updateDate" -> Json.toJson(obj.updateDate),
        "eventType" -> Json.toJson(obj.eventType)
      ).filterNot(_._2 == JsNull)
    )
  }

  /**
   * Fetches each column by name with Anorm's typed get. A missing column, or a SQL NULL in either
   * non-Option column, codeinstallation or numero, makes the row fail rather than yield an event.
   */
  val parser: RowParser[ProductionUnitEvent] = {
    get[Int]("codeinstallation") ~
    get[Int]("numero") ~
    get[Option[DateTime]]("dateevenement") ~
    get[Option[Double]]("ns") ~
    get[Option[String]]("commentaires") ~
    get[Option[DateTime]]("heureevenement") ~
    get[Option[Int]]("codecontact") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[Boolean]]("diagnostique") ~
    get[Option[DateTime]]("dateecheance") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("type") map {
      // Binding is by position along the ~ chain, so the pattern and the constructor call must
      // keep the same order as the gets above. Swapping two columns of the same type would still
      // compile but store each value in the other field.
      case code ~ number ~ date ~ ns ~ comment ~ eventHour ~ contactCode ~ campaingsCode ~ diagnostic ~ diagnosticDeadline ~ updateLogin ~ updateDate ~ eventType =>
        ProductionUnitEvent(code, number, date, ns, comment, eventHour, contactCode, campaingsCode, diagnostic, diagnosticDeadline, updateLogin, updateDate, eventType)
    }
  }

  /**
   * Reads just the integer under "code" and ignores every other key.
   */
  val idRead: Reads[Int] = (__ \ "code").read[Int]

  /**
   * Yields (code, user); both keys are required and each must have the stated JSON type.
   */
  val idUserRead: Reads[(Int, String)] = (
    (__ \ "code").read[Int] and
      (__ \ "user").read[String]
    ).tupled

  /**
   * The event object under "event" is parsed by the implicit Format above, so its field errors
   * carry paths under /event, such as /event/code. The "user" string comes second in the tuple.
   */
  val productionUnitEventUpdateReads: Reads[(ProductionUnitEvent, String)] = (
    (__ \ "event").read[ProductionUnitEvent] and
      (__ \ "user").read[String]
    ).tupled

  /**
   * Yields (productionUnitId, eventId) in that order. Callers that destructure the pair must keep
   * the unit id first.
   */
  val productionUnitEventReads: Reads[(Int, Int)] = (
    (__ \ "productionUnitId").read[Int] and
    (__ \ "eventId").read[Int]
    ).tupled

}
