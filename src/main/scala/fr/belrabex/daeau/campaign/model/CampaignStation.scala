/*
 * Maps one campaign-station record between a database row and JSON. An anorm row parser reads
 * eight named columns into the case class. A hand-written Play JSON Format validates each field on
 * its own and gathers every field error before it builds the value. Its writer emits an object
 * that leaves out fields holding no value, and the parser and the format share no state.
 */
package fr.belrabex.daeau.campaign.model

import java.io.{PrintWriter, StringWriter}

import anorm.{RowParser, SqlParser, ~}
import ai.x.play.json.{JsLookupResultExtensions, OptionValidationDispatcher}
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json.{JsError, JsNull, JsObject, JsPath, JsResult, JsSuccess, JsValue, Json}

/**
 * campaignId is the only field that is not an Option, so it is the only one a row or JSON object
 * must supply.
 */
case class CampaignStation(
    campaignId: Double,
    stationId: Option[Double],
    visitOrder: Option[Double],
    visitDate: Option[DateTime],
    access: Option[String],
    contactPhone: Option[String],
    todo: Option[String],
    stationType: Option[Long])

object CampaignStation {
  /**
   * Column reads are joined with ~ into a left-nested chain, and a null in codecampagne fails the
   * row because that column is read as a plain Double rather than an Option.
   */
  val parser: RowParser[CampaignStation] = {
    SqlParser.get[Double]("codecampagne") ~
      SqlParser.get[Option[Double]]("codesite") ~
      SqlParser.get[Option[Double]]("ordrepassage") ~
      SqlParser.get[Option[DateTime]]("datepassage") ~
      SqlParser.get[Option[String]]("acces") ~
      SqlParser.get[Option[String]]("telcontact") ~
      SqlParser.get[Option[String]]("afaire") ~
      SqlParser.get[Option[Long]]("typestation")map {
      // The pattern takes the chain apart in column order. Reordering either side alone would
      // quietly swap values of the same type, such as the three Option[String] fields.
      case campaignId ~ stationId ~ visitOrder ~ visitDate ~ access ~ contractPhone ~ todo ~ stationType =>
        CampaignStation(campaignId, stationId, visitOrder, visitDate, access, contractPhone, todo, stationType)
    }
  }

  implicit val formatCampaignStation = new play.api.libs.json.Format[CampaignStation] {
    def reads(json: JsValue): JsResult[CampaignStation] = {
      // On a validation failure, the path resolution error takes precedence when the field cannot be resolved
      val campaignIdResult = {
        val bpath = json \ "campaignId"
        val path = JsPath \ "campaignId"
        val resolved = path.asSingleJsResult(json)
        // dispatchNonOption makes campaignId mandatory, while the other blocks use dispatchOption,
        // so in those blocks a missing key can validate to None instead of failing.
        val result = bpath.validateAuto(OptionValidationDispatcher.dispatchNonOption[Double]).repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val stationIdResult = {
        val bpath = json \ "stationId"
        val path = JsPath \ "stationId"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto(OptionValidationDispatcher.dispatchOption[Double]).repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val visitOrderResult = {val bpath = json \ "visitOrder"
        val path = JsPath \ "visitOrder"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto(OptionValidationDispatcher.dispatchOption[Double]).repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val visitDateResult = {
        val bpath = json \ "visitDate"
        val path = JsPath \ "visitDate"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto(OptionValidationDispatcher.dispatchOption[DateTime]).repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val accessResult = {
        val bpath = json \ "access"
        val path = JsPath \ "access"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto(OptionValidationDispatcher.dispatchOption[String]).repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val contactPhoneResult = {
        val bpath = json \ "contactPhone"
        val path = JsPath \ "contactPhone"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto(OptionValidationDispatcher.dispatchOption[String]).repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val todoResult = {
        val bpath = json \ "todo"
        val path = JsPath \ "todo"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto(OptionValidationDispatcher.dispatchOption[String]).repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }
      val stationTypeResult = {
        val bpath = json \ "stationType"
        val path = JsPath \ "stationType"
        val resolved = path.asSingleJsResult(json)
        val result = bpath.validateAuto(OptionValidationDispatcher.dispatchOption[Long]).repath(path)
        if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      }

      val errors: Seq[(JsPath, Seq[ValidationError])] = Seq(campaignIdResult, stationIdResult, visitOrderResult, visitDateResult, accessResult, contactPhoneResult, todoResult, stationTypeResult).collect({case p: JsError => p.errors}).flatten
      if (errors.isEmpty) {
        try {
          // Each get is reached only when no result is a JsError, so none of them throws here.
          JsSuccess(CampaignStation.apply(campaignIdResult.get, stationIdResult.get, visitOrderResult.get, visitDateResult.get, accessResult.get, contactPhoneResult.get, todoResult.get, stationTypeResult.get))
        } catch {
          // Only an IllegalArgumentException raised while building the value is turned into a
          // JsError whose message is the printed stack trace; other exceptions reach the caller.
          case e: IllegalArgumentException => {
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
          }
        }
      } else JsError(errors)
    }

    // Entries that serialize to JsNull are dropped, so every None field is left out rather than
    // written as null; a record with only campaignId set gives an object with that single key.
    def writes(obj: CampaignStation): JsObject = JsObject(Seq[(String, JsValue)](
      ("campaignId", Json.toJson(obj.campaignId)),
      ("stationId", Json.toJson(obj.stationId)),
      ("visitOrder", Json.toJson(obj.visitOrder)),
      ("visitDate", Json.toJson(obj.visitDate)),
      ("access", Json.toJson(obj.access)),
      ("contactPhone", Json.toJson(obj.contactPhone)),
      ("todo", Json.toJson(obj.todo)),
      ("stationType", Json.toJson(obj.stationType))
    ).filterNot(_._2 == JsNull))
  }
}
