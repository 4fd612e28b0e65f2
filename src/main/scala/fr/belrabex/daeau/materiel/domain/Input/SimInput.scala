/*
 * Converts a SIM record between JSON and the SimInput case class, and reads a request body that
 * pairs a user string with such a record. The implicit format reads each of the sixteen keys on
 * its own into an optional value, gathers every failure, and builds the instance only when none
 * failed. Writing puts each field under the same key and drops those that serialise to JsNull.
 * simInputRead reuses this format for the nested "sim" object, and finds it implicitly because it
 * sits in the companion object.
 */
package fr.belrabex.daeau.materiel.domain.Input

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.JsLookupResultExtensions
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

/**
 * Every field is optional, so the same type can carry a full record or a partial one; reads fills
 * it from JSON keys named exactly like the fields, in this same order.
 */
case class SimInput(
  id                 : Option[Int],
  serialNumber       : Option[String],
  comment            : Option[String],
  simType            : Option[Int],
  enableDate         : Option[DateTime],
  disableDate        : Option[DateTime],
  explanationDisable : Option[String],
  callNumber         : Option[String],
  providerId         : Option[Int],
  updateDate         : Option[DateTime],
  updateLogin        : Option[String],
  loginReferent      : Option[String],
  administrator      : Option[Int],
  purchaseDate       : Option[DateTime],
  networkCode        : Option[Int],
  jobexecutionid     : Option[Int]
)

object SimInput {
  /**
   * It is declared implicit in the companion so that Json.toJson, validate and the "sim" read in
   * simInputRead find it without an import.
   */
  implicit val simFormat: Format[SimInput] = new Format[SimInput] {
    // Every field is read on its own; all errors are gathered before the input is built
    def reads(json: JsValue): JsResult[SimInput] = {
      // Each block below follows one pattern for its key: a lookup result, a path used to relabel
      // errors, a resolved value that tells a missing key from a bad one, and the decoded result.
      val o1: JsResult[Option[Int]] = {
        val bpath: JsLookupResult = json \ "id"
        val path: JsPath = JsPath \ "id"
        // This is a JsError when the key is absent from the object, and a JsSuccess holding the
        // raw value otherwise.
        val resolved: JsResult[JsValue] = path.asSingleJsResult(json)
        // repath prefixes any error with /id, so the reported location names this key rather than
        // the root.
        val result: JsResult[Option[Int]] = bpath.validateAuto[Option[Int]].repath(path)
        // A successful decode is kept as it is. On failure, flatMap returns the missing-key error
        // from resolved if the key was absent, and the decode error otherwise. For {"id":"x"} the
        // key resolves, so the type error at /id is the one reported.
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o2: JsResult[Option[String]] = {
        val bpath = json \ "serialNumber"
        val path = JsPath \ "serialNumber"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[String]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o3: JsResult[Option[String]] = {
        val bpath = json \ "comment"
        val path = JsPath \ "comment"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[String]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o4: JsResult[Option[Int]] = {
        val bpath = json \ "simType"
        val path = JsPath \ "simType"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[Int]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      // Date fields follow the same pattern, and their decoding depends on an implicit DateTime
      // reader being in scope.
      val o5: JsResult[Option[DateTime]] = {
        val bpath = json \ "enableDate"
        val path = JsPath \ "enableDate"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[DateTime]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o6: JsResult[Option[DateTime]] = {
        val bpath = json \ "disableDate"
        val path = JsPath \ "disableDate"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[DateTime]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o7: JsResult[Option[String]] = {
        val bpath = json \ "explanationDisable"
        val path = JsPath \ "explanationDisable"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[String]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o8: JsResult[Option[String]] = {
        val bpath = json \ "callNumber"
        val path = JsPath \ "callNumber"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[String]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o9: JsResult[Option[Int]] = {
        val bpath = json \ "providerId"
        val path = JsPath \ "providerId"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[Int]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o10: JsResult[Option[DateTime]] = {
        val bpath = json \ "updateDate"
        val path = JsPath \ "updateDate"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[DateTime]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o11: JsResult[Option[String]] = {
        val bpath = json \ "updateLogin"
        val path = JsPath \ "updateLogin"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[String]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o12: JsResult[Option[String]] = {
        val bpath = json \ "loginReferent"
        val path = JsPath \ "loginReferent"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[String]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o13: JsResult[Option[Int]] = {
        val bpath = json \ "administrator"
        val path = JsPath \ "administrator"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[Int]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o14: JsResult[Option[DateTime]] = {
        val bpath = json \ "purchaseDate"
        val path = JsPath \ "purchaseDate"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[DateTime]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o15: JsResult[Option[Int]] = {
        val bpath = json \ "networkCode"
        val path = JsPath \ "networkCode"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[Int]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val o16: JsResult[Option[Int]] = {
        val bpath = json \ "jobexecutionid"
        val path = JsPath \ "jobexecutionid"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto[Option[Int]].repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      // Only failed results are kept, in field order, so the combined error lists keys in the
      // order the case class declares them.
      val errors: Seq[JsError] = Seq(o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12, o13, o14, o15, o16)
        .collect { case e: JsError => e }
      // Every result is a JsSuccess on this branch, so no get below can fail for lack of a value.
      if (errors.isEmpty) {
        try {
          JsSuccess(
            SimInput(
              o1.get,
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
              o16.get
            )
          )
        } catch {
          // An IllegalArgumentException raised while building the instance becomes a single
          // validation error. Its message is the full stack trace text, and the exception is kept
          // as its argument.
          case e: IllegalArgumentException =>
            val sw: StringWriter = new StringWriter()
            val pw: PrintWriter = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
        }
      } else {
        // All failures are merged into one JsError. With a string in simType and a number in
        // comment, the errors for /simType and /comment come back together.
        JsError(errors.flatMap(_.errors))
      }
    }

    // Fields whose value is null are left out of the written object
    def writes(obj: SimInput): JsObject = JsObject(
      Seq[(String, JsValue)](
        "id"                 -> play.api.libs.json.Json.toJson(obj.id),
        "serialNumber"       -> play.api.libs.json.Json.toJson(obj.serialNumber),
        "comment"            -> play.api.libs.json.Json.toJson(obj.comment),
        "simType"            -> play.api.libs.json.Json.toJson(obj.simType),
        "enableDate"         -> play.api.libs.json.Json.toJson(obj.enableDate),
        "disableDate"        -> play.api.libs.json.Json.toJson(obj.disableDate),
        "explanationDisable" -> play.api.libs.json.Json.toJson(obj.explanationDisable),
        "callNumber"         -> play.api.libs.json.Json.toJson(obj.callNumber),
        "providerId"         -> play.api.libs.json.Json.toJson(obj.providerId),
        "updateDate"         -> play.api.libs.json.Json.toJson(obj.updateDate),
        "updateLogin"        -> play.api.libs.json.Json.toJson(obj.updateLogin),
        "loginReferent"      -> play.api.libs.json.Json.toJson(obj.loginReferent),
        "administrator"      -> play.api.libs.json.Json.toJson(obj.administrator),
        "purchaseDate"       -> play.api.libs.json.Json.toJson(obj.purchaseDate),
        "networkCode"        -> play.api.libs.json.Json.toJson(obj.networkCode),
        "jobexecutionid"     -> play.api.libs.json.Json.toJson(obj.jobexecutionid)
      ).filter({
        // None values serialise to JsNull, so a SimInput with only id = Some(3) is written as
        // {"id":3}.
        case (_, JsNull) => false
        case _ => true
      })
    )
  }

  /**
   * Reads a wrapper object whose "user" key holds a string and whose "sim" key holds a record
   * decoded by simFormat, and returns both as a pair. If either key is missing or malformed the
   * read fails, and failures from both keys are reported together.
   */
  val simInputRead: Reads[(String, SimInput)] = (
    (JsPath \ "user").read[String] and
    (JsPath \ "sim").read[SimInput])
  .tupled
}
