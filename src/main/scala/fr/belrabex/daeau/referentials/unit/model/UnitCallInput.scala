/*
 * Converts unit records between JSON and the UnitCallInput case class with Play JSON. The
 * companion's Format reads each of the ten keys separately and collects every failure, building
 * the instance only when none failed. Writing emits the same keys but drops those whose value
 * serialises to null. A second Reads takes a JSON array of such objects or one bare object, yields
 * a Seq on success, and hands each object to the Format.
 */
package fr.belrabex.daeau.referentials.unit.model

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.JsLookupResultExtensions
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._

import scala.util.Try

/**
 * Only CdUniteReference is required; the nine Option fields default to None, so an instance can be
 * built from the code alone.
 */
case class UnitCallInput(CdUniteReference: String, LbUniteReference: Option[String] = None, SymUniteReference: Option[String] = None, StUniteReference: Option[String] = None, DateCreUniteReference: Option[String] = None, DateMajUniteReference: Option[String] = None, DsUniteReference: Option[String] = None, AuteurUniteReference: Option[String] = None, RefUniteReference: Option[String] = None, NomIntUniteReference: Option[String] = None)


object UnitCallInput {
  implicit val format: Format[UnitCallInput] = new Format[UnitCallInput] {
/**
 * Each field goes through the same steps: look the key up, build its JsPath, resolve that path
 * against json, then run the typed read repathed to the field name so errors name the key.
 * CdUniteReference uses the non-option dispatcher over StringReads, and the other nine use the
 * option dispatcher, reading into Option[String].
 */
def reads(json: JsValue): JsResult[UnitCallInput] = {
      val bpath = json \ "CdUniteReference"
      val path = JsPath() \ "CdUniteReference"
      val resolved = path.asSingleJsResult(json)
      val result = bpath match {
        case _: JsDefined => bpath.validateAuto[String](ai.x.play.json.OptionValidationDispatcher.dispatchNonOption(Reads.StringReads)).repath(path)
        case _: JsUndefined => bpath.validateAuto[String](ai.x.play.json.OptionValidationDispatcher.dispatchNonOption(Reads.StringReads)).repath(path)
      }
      // A successful typed read is kept as is. On failure, resolved decides which error is
      // reported: a missing key makes resolved a JsError, and flatMap returns that path error; a
      // present key, say CdUniteReference set to 42, lets resolved succeed, so the type error from
      // result is kept.
      val o1 = if (result.isInstanceOf[JsSuccess[_]]) result else resolved.flatMap(_ => result)
      val bpath1 = json \ "LbUniteReference"
      val path1 = JsPath() \ "LbUniteReference"
      val resolved1 = path1.asSingleJsResult(json)
      val result2 = bpath1 match {
        case _: JsDefined => bpath1.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path1)
        case _: JsUndefined => bpath1.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path1)
      }
      // Same success-or-path-error choice as o1, here for LbUniteReference; o3 to o10 repeat it in
      // constructor order, which the build step below relies on.
      val o2 = if (result2.isInstanceOf[JsSuccess[_]]) result2 else resolved1.flatMap(_ => result2)
      val bpath2 = json \ "SymUniteReference"
      val path2 = JsPath() \ "SymUniteReference"
      val resolved2 = path2.asSingleJsResult(json)
      val result4 = bpath2 match {
        case _: JsDefined => bpath2.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path2)
        case _: JsUndefined => bpath2.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path2)
      }
      val o3 = if (result4.isInstanceOf[JsSuccess[_]]) result4 else resolved2.flatMap(_ => result4)
      val bpath3 = json \ "StUniteReference"
      val path3 = JsPath() \ "StUniteReference"
      val resolved3 = path3.asSingleJsResult(json)
      val result6 = bpath3 match {
        case _: JsDefined => bpath3.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path3)
        case _: JsUndefined => bpath3.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path3)
      }
      val o4 = if (result6.isInstanceOf[JsSuccess[_]]) result6 else resolved3.flatMap(_ => result6)
      val bpath4 = json \ "DateCreUniteReference"
      val path4 = JsPath() \ "DateCreUniteReference"
      val resolved4 = path4.asSingleJsResult(json)
      val result8 = bpath4 match {
        case _: JsDefined => bpath4.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path4)
        case _: JsUndefined => bpath4.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path4)
      }
      val o5 = if (result8.isInstanceOf[JsSuccess[_]]) result8 else resolved4.flatMap(_ => result8)
      val bpath5 = json \ "DateMajUniteReference"
      val path5 = JsPath() \ "DateMajUniteReference"
      val resolved5 = path5.asSingleJsResult(json)
      val result10 = bpath5 match {
        case _: JsDefined => bpath5.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path5)
        case _: JsUndefined => bpath5.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path5)
      }
      val o6 = if (result10.isInstanceOf[JsSuccess[_]]) result10 else resolved5.flatMap(_ => result10)
      val bpath6 = json \ "DsUniteReference"
      val path6 = JsPath() \ "DsUniteReference"
      val resolved6 = path6.asSingleJsResult(json)
      val result12 = bpath6 match {
        case _: JsDefined => bpath6.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path6)
        case _: JsUndefined => bpath6.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path6)
      }
      val o7 = if (result12.isInstanceOf[JsSuccess[_]]) result12 else resolved6.flatMap(_ => result12)
      val bpath7 = json \ "AuteurUniteReference"
      val path7 = JsPath() \ "AuteurUniteReference"
      val resolved7 = path7.asSingleJsResult(json)
      val result14 = bpath7 match {
        case _: JsDefined => bpath7.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path7)
        case _: JsUndefined => bpath7.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path7)
      }
      val o8 = if (result14.isInstanceOf[JsSuccess[_]]) result14 else resolved7.flatMap(_ => result14)
      val bpath8 = json \ "RefUniteReference"
      val path8 = JsPath() \ "RefUniteReference"
      val resolved8 = path8.asSingleJsResult(json)
      val result16 = bpath8 match {
        case _: JsDefined => bpath8.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path8)
        case _: JsUndefined => bpath8.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path8)
      }
      val o9 = if (result16.isInstanceOf[JsSuccess[_]]) result16 else resolved8.flatMap(_ => result16)
      val bpath9 = json \ "NomIntUniteReference"
      val path9 = JsPath() \ "NomIntUniteReference"
      val resolved9 = path9.asSingleJsResult(json)
      val result18 = bpath9 match {
        case _: JsDefined => bpath9.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path9)
        case _: JsUndefined => bpath9.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(Reads.StringReads)).repath(path9)
      }
      val o10 = if (result18.isInstanceOf[JsSuccess[_]]) result18 else resolved9.flatMap(_ => result18)
      // Errors from all ten fields are merged into one list, so a document with two bad keys
      // reports both paths at once rather than only the first.
      val errors = Seq[JsResult[Any]](o1, o2, o3, o4, o5, o6, o7, o8, o9, o10).collect({ case JsError(o) => o }).flatten
      if (errors.isEmpty) {
        try {
          // Every .get here is on a JsSuccess, since any JsError would have put entries in errors.
          JsSuccess(UnitCallInput(o1.get, o2.get, o3.get, o4.get, o5.get, o6.get, o7.get, o8.get, o9.get, o10.get))
        } catch {
          // An IllegalArgumentException raised while building the instance becomes a JsError whose
          // message is the full printed stack trace, so reads returns a failed result instead of
          // throwing.
          case e: IllegalArgumentException =>
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
        }
      } else {
        JsError(errors)
      }
    }
/**
 * Json.toJson of a None option gives JsNull, and the filter drops every JsNull pair, so unset
 * optional fields are left out rather than written as null.
 */
def writes(obj: UnitCallInput) = JsObject(Seq[(String, JsValue)](("CdUniteReference", Json.toJson(obj.CdUniteReference)), ("LbUniteReference", Json.toJson(obj.LbUniteReference)), ("SymUniteReference", Json.toJson(obj.SymUniteReference)), ("StUniteReference", Json.toJson(obj.StUniteReference)), ("DateCreUniteReference", Json.toJson(obj.DateCreUniteReference)), ("DateMajUniteReference", Json.toJson(obj.DateMajUniteReference)), ("DsUniteReference", Json.toJson(obj.DsUniteReference)), ("AuteurUniteReference", Json.toJson(obj.AuteurUniteReference)), ("RefUniteReference", Json.toJson(obj.RefUniteReference)), ("NomIntUniteReference", Json.toJson(obj.NomIntUniteReference))).filterNot(field => field._2 match {
      case JsNull => true
      case _ => false
    }))
  }
  // Accepts either an array of units or a single unit object
  implicit val read: Reads[Seq[UnitCallInput]] = new Reads[Seq[UnitCallInput]] {
    def reads(json: JsValue): JsResult[Seq[UnitCallInput]] = {
      // Any value that is not a JSON array makes as throw, which Try turns into None, sending it
      // to the single-object branch.
      Try(json.as[JsArray]).toOption match {
        case Some(array) =>
          // Each element is read with format, and its errors are prefixed with its index, so a
          // missing code in the third element is reported at path (2)/CdUniteReference.
          val jsonValues = array.value.zipWithIndex.map { case (e, i) => e.validate(format).repath(JsPath()(i)) }
          if(jsonValues.forall(_.isSuccess))
            // All elements succeeded, so asOpt is Some for each and the flatMap keeps every value
            // in array order; an empty array passes forall and yields an empty Seq.
            JsSuccess(jsonValues.flatMap(_.asOpt))
          else
            // If any array element fails, the whole array fails, and the JsError carries each
            // failing element's errors under that element's index.
            JsError(jsonValues.collect({ case JsError(errs) => errs }).flatten)
        case None =>
          // A value that is not an array but fails to read as one unit gives the JsError from
          // reading that unit.
          json.validate(format) match {
            // A single object that reads successfully is wrapped as a one-element Seq, so callers
            // get the same type for both input shapes.
            case JsSuccess(res, _) => JsSuccess(Seq(res))
            case e: JsError => e
          }
      }
    }
  }
}
