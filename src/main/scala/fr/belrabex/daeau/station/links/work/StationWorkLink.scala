/*
 * Converts a record tying a station to its work between JSON and database rows. A hand-written
 * Format checks each of the ten JSON fields separately, gathers every field error before building
 * the record, and writes it back with absent options left out. A separate anorm row parser builds
 * the same record from ten columns read by position. The JSON and SQL paths share only the case
 * class and do not call each other.
 */
package fr.belrabex.daeau.station.links.work

import java.io.{PrintWriter, StringWriter}

import anorm.SqlParser._
import anorm._
import ai.x.play.json.JsLookupResultExtensions
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._

/**
 * Only idStation is required; the other nine fields are optional in both JSON and SQL, and the
 * diameters are kept as strings, not numbers.
 */
case class StationWorkLink(idStation: Double,
                           stationType: Option[String],
                           sensorType: Option[String],
                           phone: Option[String],
                           workDepth: Option[Double],
                           sensorDepth: Option[Double],
                           serialNumber: Option[String],
                           internalDiameter: Option[String],
                           externalDiameter: Option[String],
                           comment: Option[String])
object StationWorkLink {
  implicit val format: Format[StationWorkLink] = new Format[StationWorkLink] {def reads(json: JsValue): JsResult[StationWorkLink] = {
    // A successful read is kept. On failure the path is looked up again: if the key is missing,
    // that lookup's error replaces the validation error, otherwise the validation error from ret
    // is returned.
    val o1 = { val ret = (json \ "idStation").validateAuto[Double].repath(JsPath \ "idStation"); if(ret.isInstanceOf[JsSuccess[_]]) ret else (JsPath \ "idStation").asSingleJsResult(json).flatMap(_ => ret) }
    val o2 = { val ret = (json \ "stationType").validateAuto[Option[String]].repath(JsPath \ "stationType"); if(ret.isInstanceOf[JsSuccess[_]]) ret else (JsPath \ "stationType").asSingleJsResult(json).flatMap(_ => ret) }
    val o3 = { val ret = (json \ "sensorType").validateAuto[Option[String]].repath(JsPath \ "sensorType"); if(ret.isInstanceOf[JsSuccess[_]]) ret else (JsPath \ "sensorType").asSingleJsResult(json).flatMap(_ => ret) }
    val o4 = { val ret = (json \ "phone").validateAuto[Option[String]].repath(JsPath \ "phone"); if(ret.isInstanceOf[JsSuccess[_]]) ret else (JsPath \ "phone").asSingleJsResult(json).flatMap(_ => ret) }
    val o5 = { val ret = (json \ "workDepth").validateAuto[Option[Double]].repath(JsPath \ "workDepth"); if(ret.isInstanceOf[JsSuccess[_]]) ret else (JsPath \ "workDepth").asSingleJsResult(json).flatMap(_ => ret) }
    val o6 = { val ret = (json \ "sensorDepth").validateAuto[Option[Double]].repath(JsPath \ "sensorDepth"); if(ret.isInstanceOf[JsSuccess[_]]) ret else (JsPath \ "sensorDepth").asSingleJsResult(json).flatMap(_ => ret) }
    val o7 = { val ret = (json \ "serialNumber").validateAuto[Option[String]].repath(JsPath \ "serialNumber"); if(ret.isInstanceOf[JsSuccess[_]]) ret else (JsPath \ "serialNumber").asSingleJsResult(json).flatMap(_ => ret) }
    val o8 = { val ret = (json \ "internalDiameter").validateAuto[Option[String]].repath(JsPath \ "internalDiameter"); if(ret.isInstanceOf[JsSuccess[_]]) ret else (JsPath \ "internalDiameter").asSingleJsResult(json).flatMap(_ => ret) }
    val o9 = { val ret = (json \ "externalDiameter").validateAuto[Option[String]].repath(JsPath \ "externalDiameter"); if(ret.isInstanceOf[JsSuccess[_]]) ret else (JsPath \ "externalDiameter").asSingleJsResult(json).flatMap(_ => ret) }
    val o10 = { val ret = (json \ "comment").validateAuto[Option[String]].repath(JsPath \ "comment"); if(ret.isInstanceOf[JsSuccess[_]]) ret else (JsPath \ "comment").asSingleJsResult(json).flatMap(_ => ret) }

    // Errors from all ten fields are merged, so a payload with two bad fields reports both instead
    // of stopping at the first.
    val errors = Seq(o1, o2, o3, o4, o5, o6, o7, o8, o9, o10) collect {case e: JsError => e.errors} flatten
    
    if(errors.isEmpty){
      try {
        // Reached only when every field succeeded, so each get here cannot throw.
        JsSuccess(StationWorkLink(o1.get, o2.get, o3.get, o4.get, o5.get, o6.get, o7.get, o8.get, o9.get, o10.get))
      } catch {
        // An IllegalArgumentException raised while building the record becomes a JsError whose
        // message is the full stack trace text.
        case e: IllegalArgumentException =>
          val sw = new StringWriter()
          val pw = new PrintWriter(sw)
          e.printStackTrace(pw)
          JsError(ValidationError(sw.toString, e))
      }
    } else {
      JsError(errors)
    }
  }
    // Each None is written as JsNull by Json.toJson and then dropped by the filter, so stationType
    // = None leaves no stationType key; reads accepts the missing key as None again.
    def writes(obj: StationWorkLink) = JsObject(Seq(
      "idStation" -> play.api.libs.json.Json.toJson(obj.idStation),
      "stationType" -> play.api.libs.json.Json.toJson(obj.stationType),
      "sensorType" -> play.api.libs.json.Json.toJson(obj.sensorType),
      "phone" -> play.api.libs.json.Json.toJson(obj.phone),
      "workDepth" -> play.api.libs.json.Json.toJson(obj.workDepth),
      "sensorDepth" -> play.api.libs.json.Json.toJson(obj.sensorDepth),
      "serialNumber" -> play.api.libs.json.Json.toJson(obj.serialNumber),
      "internalDiameter" -> play.api.libs.json.Json.toJson(obj.internalDiameter),
      "externalDiameter" -> play.api.libs.json.Json.toJson(obj.externalDiameter),
      "comment" -> play.api.libs.json.Json.toJson(obj.comment)
    ).filterNot(_._2 == JsNull))
  }

  /**
   * Columns are read by 1-based position, so the query must select idStation first and comment
   * tenth, in the order of the case class fields.
   */
  val parser: RowParser[StationWorkLink] = {
    // idStation is read as a non-optional Double, so a NULL in column 1 fails the row, while NULL
    // in any later column becomes None.
    get[Double](1) ~
      get[Option[String]](2) ~
      get[Option[String]](3) ~
      get[Option[String]](4) ~
      get[Option[Double]](5) ~
      get[Option[Double]](6) ~
      get[Option[String]](7) ~
      get[Option[String]](8) ~
      get[Option[String]](9) ~
      get[Option[String]](10) map {
      // The chain of ~ matches the ten results in column order, and they are passed to the
      // constructor in that same order.
      case idStation ~ stationType ~ sensorType ~ phone ~ workDepth ~ sensorDepth ~ serialNumber ~
        internalDiameter ~ externalDiameter ~ comment =>
        StationWorkLink(idStation, stationType, sensorType, phone, workDepth, sensorDepth, serialNumber,
          internalDiameter, externalDiameter, comment)
    }
  }
}
