/*
 * Models one sensor situation (a sensor's site, status, dates, campaign, event, depth and
 * administrator) and moves it between three forms: API input, JSON and database rows. The
 * companion builds it from a SensorSituationInput, reads and writes it as JSON through a
 * hand-written Format that reports every invalid field at once, and maps result rows through an
 * anorm parser. Small standalone Reads extract ids and id pairs from request bodies.
 */
package fr.belrabex.daeau.materiel.domain.model.sensor

import ai.x.play.json.JsLookupResultExtensions
import anorm.SqlParser._
import anorm.~
import fr.belrabex.daeau.materiel.domain.Input.SensorSituationInput
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class SensorSituation(
    idSensorSituation : Int,
    siteCode          : Option[Int],
    siteType          : Option[Int],
    siteName          : Option[String],
    idSensor          : Int,
    statusCode        : Option[Int],
    comment           : Option[String],
    situationDate     : Option[DateTime],
    situationEndDate  : Option[DateTime],
    campaignCode      : Option[Int],
    eventCode         : Option[Int],
    depthSensor       : Option[Double],
    administratorCode : Option[Int])

object SensorSituation {
  /**
    * Transform a SensorSituationInput given by the API into a SensorSituation
    *
    * @param id                  The id of the sensor situation
    * @param sensorSituationInput The SensorSituationInput given by the API
    * @return The sensor situation informations grouped in a SensorSituation object
    */
  def toSensorSituation(id: Int, sensorSituationInput: SensorSituationInput) : SensorSituation = {
    // The id argument is the only value not copied from the input; every other field is passed
    // through unchanged, in the case class's positional order.
    SensorSituation(id, sensorSituationInput.siteCode, sensorSituationInput.siteType, sensorSituationInput.siteName,
      sensorSituationInput.idSensor, sensorSituationInput.statusCode, sensorSituationInput.comment,
      sensorSituationInput.situationDate, sensorSituationInput.situationEndDate, sensorSituationInput.campaignCode,
      sensorSituationInput.eventCode, sensorSituationInput.depthSensor, sensorSituationInput.administratorCode)
  }

  /**
   * Implicit, so Json.toJson, Json.fromJson and controller body parsing pick it up for
   * SensorSituation.
   */
  implicit val sensorSituationFormat: Format[SensorSituation] = new Format[SensorSituation] {
    // Every field is validated before any result is built, so a body with two bad fields yields a
    // JsError listing both, not just the first.
    def reads(json: JsValue): JsResult[SensorSituation] = {
      // Keeps a successful field result, otherwise chains it after the path resolution
      def pick[A](resolved: JsResult[_], result: JsResult[A]): JsResult[A] = result match {
        case _: JsSuccess[_] => result
        // When the field's own validation failed, the error returned depends on the path lookup: a
        // missing key yields the lookup's path-missing error, while a key that is present but
        // holds the wrong type yields the validation error from result.
        case JsError(_) => resolved.flatMap(_ => result)
      }
      val o1 = pick((JsPath \ "idSensorSituation").asSingleJsResult(json),
        (json \ "idSensorSituation").validateAuto[Int].repath(JsPath \ "idSensorSituation"))
      val o2 = pick((JsPath \ "siteCode").asSingleJsResult(json),
        (json \ "siteCode").validateAuto[Option[Int]].repath(JsPath \ "siteCode"))
      val o3 = pick((JsPath \ "siteType").asSingleJsResult(json),
        (json \ "siteType").validateAuto[Option[Int]].repath(JsPath \ "siteType"))
      val o4 = pick((JsPath \ "siteName").asSingleJsResult(json),
        (json \ "siteName").validateAuto[Option[String]].repath(JsPath \ "siteName"))
      val o5 = pick((JsPath \ "idSensor").asSingleJsResult(json),
        (json \ "idSensor").validateAuto[Int].repath(JsPath \ "idSensor"))
      val o6 = pick((JsPath \ "statusCode").asSingleJsResult(json),
        (json \ "statusCode").validateAuto[Option[Int]].repath(JsPath \ "statusCode"))
      val o7 = pick((JsPath \ "comment").asSingleJsResult(json),
        (json \ "comment").validateAuto[Option[String]].repath(JsPath \ "comment"))
      val o8 = pick((JsPath \ "situationDate").asSingleJsResult(json),
        (json \ "situationDate").validateAuto[Option[DateTime]].repath(JsPath \ "situationDate"))
      val o9 = pick((JsPath \ "situationEndDate").asSingleJsResult(json),
        (json \ "situationEndDate").validateAuto[Option[DateTime]].repath(JsPath \ "situationEndDate"))
      val o10 = pick((JsPath \ "campaignCode").asSingleJsResult(json),
        (json \ "campaignCode").validateAuto[Option[Int]].repath(JsPath \ "campaignCode"))
      val o11 = pick((JsPath \ "eventCode").asSingleJsResult(json),
        (json \ "eventCode").validateAuto[Option[Int]].repath(JsPath \ "eventCode"))
      val o12 = pick((JsPath \ "depthSensor").asSingleJsResult(json),
        (json \ "depthSensor").validateAuto[Option[Double]].repath(JsPath \ "depthSensor"))
      val o13 = pick((JsPath \ "administratorCode").asSingleJsResult(json),
        (json \ "administratorCode").validateAuto[Option[Int]].repath(JsPath \ "administratorCode"))

      // Gathers the error entries of every failed field into one sequence; for example, a missing
      // idSensor and a string depthSensor give two entries, with paths /idSensor and /depthSensor.
      val errors = Seq(o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12, o13).collect({ case JsError(e) => e }).flatten
      if (errors.isEmpty) {
        try {
          // Each .get is reached only when errors is empty, which means all thirteen results are
          // JsSuccess, so none of them can throw here.
          JsSuccess(new SensorSituation(o1.get, o2.get, o3.get, o4.get, o5.get, o6.get, o7.get, o8.get, o9.get, o10.get,
            o11.get, o12.get, o13.get))
        } catch {
          // An IllegalArgumentException thrown while building the object becomes a JsError whose
          // message is the full stack trace text, instead of escaping from reads.
          case e: IllegalArgumentException =>
            val sw = new java.io.StringWriter
            val pw = new java.io.PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
        }
      } else
        JsError(errors)
    }

    // Option fields set to None serialise to JsNull and are removed by the filter below, so they
    // are left out of the output rather than written as null.
    def writes(obj: SensorSituation): JsObject = JsObject(Seq(
      "idSensorSituation"   -> Json.toJson(obj.idSensorSituation),
      "siteCode"            -> Json.toJson(obj.siteCode),
      "siteType"            -> Json.toJson(obj.siteType),
      "siteName"            -> Json.toJson(obj.siteName),
      "idSensor"            -> Json.toJson(obj.idSensor),
      "statusCode"          -> Json.toJson(obj.statusCode),
      "comment"             -> Json.toJson(obj.comment),
      "situationDate"       -> Json.toJson(obj.situationDate),
      "situationEndDate"    -> Json.toJson(obj.situationEndDate),
      "campaignCode"        -> Json.toJson(obj.campaignCode),
      "eventCode"           -> Json.toJson(obj.eventCode),
      "depthSensor"         -> Json.toJson(obj.depthSensor),
      "administratorCode"   -> Json.toJson(obj.administratorCode)
    ).filterNot(_._2 == JsNull))
  }

  /**
   * Standalone readers for request bodies. The tupled ones return pairs in the order the fields
   * appear, for example {"siteId": 3, "typeSite": 1} gives (3, 1).
   */
  val sensorSituationRead = ( JsPath \ "idSensorSituation").read[Int]
  val sensorIdRead = ( JsPath \ "id").read[Int]
  val sensorSituationTypeRead = ( JsPath \ "siteId").read[Int] and
                                ( JsPath \ "typeSite").read[Int] tupled
  val sensorAssignmentRead = ( JsPath \ "id").read[Int] and
                             ( JsPath \ "siteId").read[Int] tupled
  val sensorRead = ( JsPath \ "idSensor").read[Int]
  /**
   * Pairs a top-level id with a nested sensorSituation object, which SensorSituationInput's own
   * implicit Reads decodes.
   */
  val sensorSituationInputRead = ( JsPath \ "idSensorSituation" ).read[Int] and
                                 ( JsPath \ "sensorSituation" ).read[SensorSituationInput] tupled

  /**
   * Maps a result row by column name to a SensorSituation. The two non-Option columns,
   * idcapteursituation and idcapteur, make the parse fail when they are null. Each Option column
   * yields None on null.
   */
  val parser = {
    get[Int]("idcapteursituation") ~
    get[Option[Int]]("codesite") ~
    get[Option[Int]]("typesite") ~
    get[Option[String]]("libellesite") ~
    get[Int]("idcapteur") ~
    get[Option[Int]]("codeetat") ~
    get[Option[String]]("commentaire") ~
    get[Option[org.joda.time.DateTime]]("datesituation") ~
    get[Option[org.joda.time.DateTime]]("datefinsituation") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[Int]]("codeevenement") ~
    get[Option[Double]]("profondeurCapteur") ~
    get[Option[Int]]("codegestionnaire") map {
      // The pattern must list the thirteen values in the same order as the ~ chain above;
      // reordering only one side would silently swap fields of the same type, such as codesite and
      // typesite.
      case idsensorsituation ~ sitecode ~ typesite ~ sitename ~ idsensor ~ statuscode ~ comment ~ situationdate ~ situationenddate ~ campaigncode ~ eventcode ~ depthsensor ~ administratorcode =>
        SensorSituation(
          idsensorsituation,
          sitecode,
          typesite,
          sitename,
          idsensor,
          statuscode,
          comment,
          situationdate,
          situationenddate,
          campaigncode,
          eventcode,
          depthsensor,
          administratorcode
        )
    }
  }
}
