/*
 * Defines a hydrometry chronic measure record and a play-json Format that converts it to and from
 * a JSON object keyed by field name. Reading checks each of the eighteen fields on its own at its
 * own path, gathers every failure into one JsError, and builds the record only when no field
 * failed. Writing emits one key per field and drops keys whose value serializes to JsNull, so
 * empty optional fields are left out of the output. The three non-Option fields (hydroId,
 * dataType, date) must be present and valid for a read to succeed.
 */
package fr.belrabex.daeau.hydrometry.chronic

import ai.x.play.json.JsLookupResultExtensions
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._

/**
 * Only hydroId, dataType and date are mandatory; every other field is an Option, so a record can
 * hold a date with no measured value.
 */
case class HydroChronicMeasureInput (
                                         hydroId : Int,
                                         dataType : Int,
                                         date : DateTime,
                                         initialValue : Option[Double],
                                         value : Option[Double],
                                         measureMode : Option[Int],
                                         status : Option[Int],
                                         qualification : Option[Int],
                                         nature : Option[String],
                                         initialPoint : Option[Int],
                                         validator : Option[Int],
                                         manager : Option[Int],
                                         producer : Option[Int],
                                         jobExecutionId : Option[Int],
                                         importDate : Option[DateTime],
                                         updateDate : Option[DateTime],
                                         updateLogin : Option[String],
                                         isNew : Option[Boolean]
                                        )

/**
 * The implicit Format lives in the companion, so Json.toJson and validate find it for this type
 * without any import.
 */
object HydroChronicMeasureInput {
  /**
   * The key names in reads and writes match the case class field names one for one, so renaming a
   * field means changing both places.
   */
  implicit val format = new Format[HydroChronicMeasureInput] {
    override def reads(json: JsValue): JsResult[HydroChronicMeasureInput] = {
      // on a failed field, the path resolution error takes precedence over the field's own error
      val hydroId = {
        // Every field block follows the same three steps: build the field's path, try to resolve
        // that path to a single value, and validate the looked-up value against the field's type.
        val path = JsPath() \ "hydroId"
        val resolved = path.asSingleJsResult(json)
        // repath puts the field path in front of the error paths, so a failure is reported at
        // /hydroId rather than at the root.
        val result = (json \ "hydroId").validateAuto[Int].repath(path)
        // Example: with {"hydroId": "7"} the path resolves but the Int read fails, so the type
        // error is kept; with no hydroId key, resolved is already a JsError and that missing-path
        // error is returned instead.
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val dataType = {
        val path = JsPath() \ "dataType"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "dataType").validateAuto[Int].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      // The implicit Reads[DateTime] in scope decides which date values are accepted; nothing in
      // this block limits the format.
      val date = {
        val path = JsPath() \ "date"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "date").validateAuto[DateTime].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val initialValue = {
        val path = JsPath() \ "initialValue"
        val resolved = path.asSingleJsResult(json)
        // Optional fields take the same steps with an Option type; validateAuto decides how null
        // or an absent key maps to None.
        val result = (json \ "initialValue").validateAuto[Option[Double]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val value = {
        val path = JsPath() \ "value"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "value").validateAuto[Option[Double]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val measureMode = {
        val path = JsPath() \ "measureMode"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "measureMode").validateAuto[Option[Int]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val status = {
        val path = JsPath() \ "status"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "status").validateAuto[Option[Int]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val qualification = {
        val path = JsPath() \ "qualification"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "qualification").validateAuto[Option[Int]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val nature = {
        val path = JsPath() \ "nature"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "nature").validateAuto[Option[String]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val initialPoint = {
        val path = JsPath() \ "initialPoint"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "initialPoint").validateAuto[Option[Int]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val validator = {
        val path = JsPath() \ "validator"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "validator").validateAuto[Option[Int]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val manager = {
        val path = JsPath() \ "manager"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "manager").validateAuto[Option[Int]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val producer = {
        val path = JsPath() \ "producer"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "producer").validateAuto[Option[Int]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val jobExecutionId = {
        val path = JsPath() \ "jobExecutionId"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "jobExecutionId").validateAuto[Option[Int]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val importDate = {
        val path = JsPath() \ "importDate"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "importDate").validateAuto[Option[DateTime]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val updateDate = {
        val path = JsPath() \ "updateDate"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "updateDate").validateAuto[Option[DateTime]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val updateLogin = {
        val path = JsPath() \ "updateLogin"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "updateLogin").validateAuto[Option[String]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      // The last field block; the fixed order of these blocks has no effect on parsing, only on
      // the order of the error list built below.
      val isNew = {
        val path = JsPath() \ "isNew"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "isNew").validateAuto[Option[Boolean]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      // All eighteen results are checked, so one read reports every bad field at once; for
      // example, a missing hydroId and a malformed date give two errors, one at /hydroId and one
      // at /date.
      val errors = Seq(hydroId, dataType, date, initialValue, value, measureMode, status, qualification, nature, initialPoint,
        validator, manager, producer, jobExecutionId, importDate, updateDate,
        updateLogin, isNew).collect{case JsError(e) => e}.flatten
      if (errors.isEmpty) {
        try {
          // Each .get runs only when errors is empty, which means every result is a JsSuccess, so
          // none of these calls throws.
          JsSuccess(new HydroChronicMeasureInput(hydroId.get, dataType.get, date.get, initialValue.get, value.get, measureMode.get, status.get,
            qualification.get, nature.get, initialPoint.get, validator.get, manager.get, producer.get, jobExecutionId.get,
            importDate.get, updateDate.get, updateLogin.get, isNew.get))
        } catch {
          // An IllegalArgumentException raised while the record is built becomes a JsError instead
          // of escaping from reads; its message is the whole printed stack trace and the exception
          // itself is passed as the argument.
          case exc: IllegalArgumentException =>
            import java.io.PrintWriter
            import java.io.StringWriter
            // The stack trace is written into an in-memory StringWriter through a PrintWriter so
            // that it can be turned into a single string.
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            exc.printStackTrace(pw)
            JsError(ValidationError(sw.toString, exc))
        }
      } else {
        // The returned errors keep their field paths, so callers can match each message to its
        // JSON key.
        JsError(errors)
      }
    }

    // The return type narrows Writes to JsObject, so callers get an object they can merge or
    // extend without a cast.
    override def writes(obj: HydroChronicMeasureInput): JsObject = {
      // Json.toJson turns None into JsNull, and filterNot removes those pairs, so an empty
      // optional field is left out rather than written as null.
      JsObject(Seq(
        "hydroId" -> Json.toJson(obj.hydroId),
        "dataType" -> Json.toJson(obj.dataType),
        "date" -> Json.toJson(obj.date),
        "initialValue" -> Json.toJson(obj.initialValue),
        "value" -> Json.toJson(obj.value),
        "measureMode" -> Json.toJson(obj.measureMode),
        "status" -> Json.toJson(obj.status),
        "qualification" -> Json.toJson(obj.qualification),
        "nature" -> Json.toJson(obj.nature),
        "initialPoint" -> Json.toJson(obj.initialPoint),
        "validator" -> Json.toJson(obj.validator),
        "manager" -> Json.toJson(obj.manager),
        "producer" -> Json.toJson(obj.producer),
        "jobExecutionId" -> Json.toJson(obj.jobExecutionId),
        "importDate" -> Json.toJson(obj.importDate),
        "updateDate" -> Json.toJson(obj.updateDate),
        "updateLogin" -> Json.toJson(obj.updateLogin),
        "isNew" -> Json.toJson(obj.isNew)
      ).filterNot( _._2 == JsNull ))
    }
  }
}
