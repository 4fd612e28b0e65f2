/*
 * Models one station's altimetry record and converts it between database rows and JSON. The anorm
 * parser builds an AltimetrySystem from result columns 1 to 10, in the order named by columns. The
 * JSON format reads every field on its own and gathers all field errors before building the
 * record. When writing, it leaves out fields whose value is None. The custom equals compares two
 * records field by field but skips updateDate.
 */
package fr.belrabex.daeau.station.links.altimetrySystem
import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.JsLookupResultExtensions
import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._

/**
 * Only idStation is required, and every other field defaults to None, so AltimetrySystem(5) is a
 * valid record that writes as {"idStation":5}.
 */
case class AltimetrySystem(idStation: Int,
                     natureCode: Option[Int] = None,
                     startDate: Option[DateTime] = None,
                     endDate: Option[DateTime] = None,
                     altitude: Option[Double] = None,
                     altimetrySystem: Option[Int] = None,
                     productionMode: Option[Int] = None,
                     comment: Option[String] = None,
                     precision: Option[Int] = None,
                     updateDate: Option[DateTime] = None) {

  /**
   * Takes an AltimetrySystem argument, so it overloads rather than replaces the case-class
   * equals(Any), and it is chosen only where the argument's static type is AltimetrySystem. Dates
   * are compared as epoch millis, so the same instant held in two time zones counts as equal.
   * updateDate is left out, so two records that differ only in their update time are equal.
   */
  def equals(alt : AltimetrySystem) : Boolean = {
    idStation == alt.idStation &&
    natureCode == alt.natureCode &&
    startDate.map(_.getMillis) == alt.startDate.map(_.getMillis) &&
    endDate.map(_.getMillis) == alt.endDate.map(_.getMillis) &&
    altitude == alt.altitude &&
    altimetrySystem == alt.altimetrySystem &&
    productionMode == alt.productionMode &&
    comment == alt.comment &&
    precision == alt.precision
  }
}

object AltimetrySystem {
  /**
   * The column names follow the same order as the indexes that parser reads, so a select that uses
   * this list lines up column n with constructor argument n.
   */
  val columns = "codepiezometre,codenature,datedebut,datefin,altitude,systemealtimetrique,modeobtention,commentaire,precisionmesure,datemaj"

  implicit val parser: RowParser[AltimetrySystem] = {
    // Columns are read by 1-based position rather than by name, so the query must return exactly
    // this column order; only column 1 is non-optional, and a NULL there fails the row.
    get[Int](1) ~ get[Option[Int]](2) ~ get[Option[DateTime]](3) ~ get[Option[DateTime]](4) ~
      get[Option[Double]](5) ~ get[Option[Int]](6) ~ get[Option[Int]](7) ~ get[Option[String]](8) ~
      get[Option[Int]](9) ~ get[Option[DateTime]](10) map {
      case id_s ~ nat ~ sd ~ ed ~ alt ~ als ~ prm ~ com ~ prc ~ ud =>
        AltimetrySystem(id_s, nat, sd, ed, alt, als, prm, com, prc, ud)
    }
  }

  implicit val format: Format[AltimetrySystem] = new Format[AltimetrySystem]{
    // Each of the ten fields is validated separately, so one bad field does not stop the others
    // from being checked.
    def reads(json: JsValue): JsResult[AltimetrySystem] = {
      // each field keeps a successful read; otherwise the path lookup result decides which error is reported
      val idStation = {
        val path = JsPath \ "idStation"
        val resolved = path.asSingleJsResult(json)
        // For example, a missing "idStation" gives the lookup error at /idStation from resolved,
        // while "idStation":"abc" gives the type error from result.
        val result = (json \ "idStation").validateAuto[Int].repath(path)
        result match {
          case _: JsSuccess[_] => result
          case _ => resolved.flatMap(_ => result)
        }
      }
      val natureCode = {
        val path = JsPath \ "natureCode"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "natureCode").validateAuto[Option[Int]].repath(path)
        result match {
          case _: JsSuccess[_] => result
          case _ => resolved.flatMap(_ => result)
        }
      }
      val startDate = {
        val path = JsPath \ "startDate"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "startDate").validateAuto[Option[DateTime]].repath(path)
        result match {
          case _: JsSuccess[_] => result
          case _ => resolved.flatMap(_ => result)
        }
      }
      val endDate = {
        val path = JsPath \ "endDate"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "endDate").validateAuto[Option[DateTime]].repath(path)
        result match {
          case _: JsSuccess[_] => result
          case _ => resolved.flatMap(_ => result)
        }
      }
      val altitude = {
        val path = JsPath \ "altitude"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "altitude").validateAuto[Option[Double]].repath(path)
        result match {
          case _: JsSuccess[_] => result
          case _ => resolved.flatMap(_ => result)
        }
      }
      val altimetrySystem = {
        val path = JsPath \ "altimetrySystem"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "altimetrySystem").validateAuto[Option[Int]].repath(path)
        result match {
          case _: JsSuccess[_] => result
          case _ => resolved.flatMap(_ => result)
        }
      }
      val productionMode = {
        val path = JsPath \ "productionMode"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "productionMode").validateAuto[Option[Int]].repath(path)
        result match {
          case _: JsSuccess[_] => result
          case _ => resolved.flatMap(_ => result)
        }
      }
      val comment = {
        val path = JsPath \ "comment"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "comment").validateAuto[Option[String]].repath(path)
        result match {
          case _: JsSuccess[_] => result
          case _ => resolved.flatMap(_ => result)
        }
      }
      val precision = {
        val path = JsPath \ "precision"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "precision").validateAuto[Option[Int]].repath(path)
        result match {
          case _: JsSuccess[_] => result
          case _ => resolved.flatMap(_ => result)
        }
      }
      val updateDate = {
        val path = JsPath \ "updateDate"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "updateDate").validateAuto[Option[DateTime]].repath(path)
        result match {
          case _: JsSuccess[_] => result
          case _ => resolved.flatMap(_ => result)
        }
      }
      // All failures are merged, so input with a bad idStation and a bad altitude reports both
      // paths in one JsError.
      val errors = Seq(idStation, natureCode, startDate, endDate, altitude, altimetrySystem, productionMode, comment, precision, updateDate).collect{case JsError(e) => e}.flatten

      if(errors.isEmpty) {
        try {
          // This branch runs only when every result is a JsSuccess, so each get returns its value.
          JsSuccess(AltimetrySystem(idStation.get, natureCode.get, startDate.get, endDate.get, altitude.get,
            altimetrySystem.get, productionMode.get, comment.get, precision.get, updateDate.get))
        } catch {
          // The JsError message holds the full printed stack trace of the exception, and the
          // exception itself is attached as a validation argument.
          case iae: IllegalArgumentException =>
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            iae.printStackTrace(pw)
            JsError(ValidationError(sw.toString, iae))
        }
      } else { JsError(errors) }
    }

    // Each None field becomes JsNull and is filtered out, so the output has only the fields that
    // are set, and idStation is always present.
    def writes(c: AltimetrySystem): JsObject = JsObject(Seq(
      "idStation" -> Json.toJson(c.idStation),
      "natureCode" -> Json.toJson(c.natureCode),
      "startDate" -> Json.toJson(c.startDate),
      "endDate" -> Json.toJson(c.endDate),
      "altitude" -> Json.toJson(c.altitude),
      "altimetrySystem" -> Json.toJson(c.altimetrySystem),
      "productionMode" -> Json.toJson(c.productionMode),
      "comment" -> Json.toJson(c.comment),
      "precision" -> Json.toJson(c.precision),
      "updateDate" -> Json.toJson(c.updateDate)
    ).filterNot(_._2 == JsNull))
  }
}
