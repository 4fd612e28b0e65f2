/*
 * Holds one history record whose fields are all optional. It converts the record to and from JSON
 * with a hand-written Format, and builds it from a database row with an anorm RowParser. The JSON
 * reader checks all fifteen fields on their own and gathers every failure before it builds
 * anything. The writer leaves out fields that are None. The row parser takes columns named
 * differently from the fields (codebss, date_debut and so on) and maps them onto the same
 * constructor.
 */
package fr.belrabex.daeau.export.qesout

import java.io.{PrintWriter, StringWriter}

import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._
import ai.x.play.json.JsLookupResultExtensions


/**
 * Only code has no default, so QesoutHistory(Some("X")) is a full record with the other fourteen
 * fields set to None.
 */
case class QesoutHistory(code: Option[String], num: Option[Double] = None, startDate: Option[DateTime] = None,
                         endDate: Option[DateTime] = None, integrationDate: Option[DateTime] = None,
                         sendDate: Option[DateTime] = None, cancelDate: Option[DateTime] = None,
                         login: Option[String] = None, fileName: Option[String] = None,
                         jobExecutionId: Option[Long] = None, updateDate: Option[DateTime] = None,
                         comment: Option[String] = None, ackExecutionId: Option[Long] = None,
                         failureDate: Option[DateTime] = None,
                         stationId: Option[Int] = None)

object QesoutHistory {
  /**
   * Play JSON calls such as Json.toJson and validate for QesoutHistory pick up this implicit
   * Format.
   */
  implicit val format = new Format[QesoutHistory] {
    override def reads(json: JsValue): JsResult[QesoutHistory] = {
      // Each field is read under its own path; a failed read is chained behind the path lookup
      val code = {
        // A successful result is kept as it is. On failure, resolved.flatMap(_ => result) reports
        // the path-lookup error if "code" is absent, and the value's own validation error if the
        // key is present. For example, {"code": 5} resolves the path, so the String type error is
        // returned under /code.
        val path = JsPath() \ "code"
        val resolved = path.asSingleJsResult(json)
        // repath puts the error under /code instead of the root, so the fields' errors can be told
        // apart once they are merged below.
        val result = (json \ "code").validateAuto[Option[String]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val num = {
        val path = JsPath() \ "num"
        val resolved = path.asSingleJsResult(json)
        // Same pattern as code. A string such as "abc" under "num" fails as a Double and is
        // reported at /num.
        val result = (json \ "num").validateAuto[Option[Double]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val startDate = {
        val path = JsPath() \ "startDate"
        val resolved = path.asSingleJsResult(json)
        // The DateTime fields use whatever implicit Reads for DateTime is in scope, and each one
        // is checked on its own path.
        val result = (json \ "startDate").validateAuto[Option[DateTime]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val endDate = {
        val path = JsPath() \ "endDate"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "endDate").validateAuto[Option[DateTime]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val integrationDate = {
        val path = JsPath() \ "integrationDate"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "integrationDate").validateAuto[Option[DateTime]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val sendDate = {
        val path = JsPath() \ "sendDate"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "sendDate").validateAuto[Option[DateTime]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val cancelDate = {
        val path = JsPath() \ "cancelDate"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "cancelDate").validateAuto[Option[DateTime]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val login = {
        val path = JsPath() \ "login"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "login").validateAuto[Option[String]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val fileName = {
        val path = JsPath() \ "fileName"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "fileName").validateAuto[Option[String]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val jobExecutionId = {
        val path = JsPath() \ "jobExecutionId"
        val resolved = path.asSingleJsResult(json)
        // jobExecutionId and ackExecutionId are read as Long, while stationId below is read as
        // Int, matching the constructor's types.
        val result = (json \ "jobExecutionId").validateAuto[Option[Long]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val updateDate = {
        val path = JsPath() \ "updateDate"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "updateDate").validateAuto[Option[DateTime]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val comment = {
        val path = JsPath() \ "comment"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "comment").validateAuto[Option[String]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val ackExecutionId = {
        val path = JsPath() \ "ackExecutionId"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "ackExecutionId").validateAuto[Option[Long]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val failureDate = {
        val path = JsPath() \ "failureDate"
        val resolved = path.asSingleJsResult(json)
        val result = (json \ "failureDate").validateAuto[Option[DateTime]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }
      val stationId = {
        val path = JsPath() \ "stationId"
        val resolved = path.asSingleJsResult(json)
        // stationId is the last field. After it, all fifteen results exist, and none has stopped
        // the others from being checked.
        val result = (json \ "stationId").validateAuto[Option[Int]].repath(path)
        if (result.isSuccess) result else resolved.flatMap(_ => result)
      }

      // Each JsError contributes its (path, errors) pairs, and flatten merges them. If num and
      // stationId both fail, both paths appear in the one JsError.
      val errors = Seq[JsResult[_]] (code, num, startDate, endDate, integrationDate, sendDate, cancelDate, login, fileName,
        jobExecutionId, updateDate, comment, ackExecutionId, failureDate, stationId).collect({case JsError(e) => e}).flatten

      if(errors.isEmpty) {
        try {
          // Every .get here returns a value, because this branch runs only when no result is a
          // JsError.
          JsSuccess(new QesoutHistory(code.get, num.get, startDate.get, endDate.get, integrationDate.get, sendDate.get,
            cancelDate.get, login.get, fileName.get, jobExecutionId.get, updateDate.get, comment.get,
            ackExecutionId.get, failureDate.get, stationId.get))
        }
        catch {
          // An IllegalArgumentException during construction becomes a JsError whose message is the
          // full printed stack trace, with the exception attached as an argument.
          case e: IllegalArgumentException => {
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
          }
        }
      } else {
        // Returns the merged errors from every failing field together, not just the first one.
        JsError(errors)
      }
    }

    // Json.toJson turns each None into JsNull, and the filter drops those pairs. So
    // QesoutHistory(Some("A"), Some(2.0)) writes {"code":"A","num":2.0} with no other keys.
    override def writes(obj: QesoutHistory): JsObject = JsObject(
      Seq(
        "code" -> Json.toJson(obj.code),
        "num" -> Json.toJson(obj.num),
        "startDate" -> Json.toJson(obj.startDate),
        "endDate" -> Json.toJson(obj.endDate),
        "integrationDate" -> Json.toJson(obj.integrationDate),
        "sendDate" -> Json.toJson(obj.sendDate),
        "cancelDate" -> Json.toJson(obj.cancelDate),
        "login" -> Json.toJson(obj.login),
        "fileName" -> Json.toJson(obj.fileName),
        "jobExecutionId" -> Json.toJson(obj.jobExecutionId),
        "updateDate" -> Json.toJson(obj.updateDate),
        "comment" -> Json.toJson(obj.comment),
        "ackExecutionId" -> Json.toJson(obj.ackExecutionId),
        "failureDate" -> Json.toJson(obj.failureDate),
        "stationId" -> Json.toJson(obj.stationId)
      ).filterNot(_._2 == JsNull)
    )
  }
    // Each get[Option[...]] turns a SQL NULL in that column into None. The named column must still
    // be present in the row for the parse to succeed.
    val parser: RowParser[QesoutHistory] = {
      SqlParser.get[Option[String]]("codebss") ~
      SqlParser.get[Option[Double]]("num") ~
      SqlParser.get[Option[DateTime]]("date_debut") ~
      SqlParser.get[Option[DateTime]]("date_fin") ~
      SqlParser.get[Option[DateTime]]("date_integration") ~
      SqlParser.get[Option[DateTime]]("date_envoi") ~
      SqlParser.get[Option[DateTime]]("date_annulation") ~
      SqlParser.get[Option[String]]("login") ~
      SqlParser.get[Option[String]]("nomfichier") ~
      SqlParser.get[Option[Long]]("jobexecutionid") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("commentaire") ~
      SqlParser.get[Option[Long]]("ackexecutionid") ~
      SqlParser.get[Option[DateTime]]("date_echec") ~
      SqlParser.get[Option[Int]]("codepiezometre") map {
      // The pattern binds by position, so its order must follow the column chain above. Swapping
      // two DateTime columns, such as date_debut and date_fin, would still compile but would put
      // each date in the other's field.
      case code ~ num ~ startDate ~ endDate ~ integrationDate ~ sendDate ~ cancelDate ~ login ~ fileName ~
        jobExecutionId ~ updateDate ~ comment ~ ackExecutionId ~ failureDate ~ stationId =>
        // codebss goes into code and codepiezometre goes into stationId, which shows how column
        // names map to field names here.
        QesoutHistory(code, num, startDate, endDate, integrationDate, sendDate, cancelDate, login, fileName,jobExecutionId,
        updateDate, comment, ackExecutionId, failureDate, stationId)
    }
  }
}
