/*
 * Maps a scenario row to an id, an mid and an optional name, and converts that record to and from
 * JSON. The anorm parser reads the columns scid, mid and scname. The JSON reader checks all three
 * fields separately and gathers every error before building the value. The writer omits an absent
 * name.
 */
package fr.belrabex.daeau.territory.scenario.model.output

import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json.Json._
import play.api.libs.json.{Format, _}

case class ScenarioOutputMin(id: Int,
                             mid: Int,
                             name: Option[String]= None)

object ScenarioOutputMin{

  def parser: RowParser[ScenarioOutputMin] = {
    // The database column is scid, but the JSON key is id, so the two formats do not share field
    // names.
    int("scid") ~
    int("mid")~
      get[Option[String]]("scname") map {
      case id ~ mid ~ name =>
        ScenarioOutputMin(id, mid, name)
    }
  }

  implicit val writeScenarioMin: Format[ScenarioOutputMin] = new Format[ScenarioOutputMin] {
    override def reads(json: JsValue): JsResult[ScenarioOutputMin] = {
      // on a failed field, an unresolvable path reports its own error first
      val idPath = JsPath \ "id"
      // Repathing places any error under /id, so a reader can tell which field failed.
      val idResult: JsResult[Int] = (json \ "id").validate[Int].repath(idPath) match {
        case success @ JsSuccess(_, _) => success
        case failure => idPath.asSingleJsResult(json).flatMap(_ => failure)
      }
      val midPath = JsPath \ "mid"
      val midResult: JsResult[Int] = (json \ "mid").validate[Int].repath(midPath) match {
        case success @ JsSuccess(_, _) => success
        case failure => midPath.asSingleJsResult(json).flatMap(_ => failure)
      }
      val namePath = JsPath \ "name"
      // validateOpt gives None when name is missing or null, so only a non-string name fails.
      val nameResult: JsResult[Option[String]] = (json \ "name").validateOpt[String].repath(namePath) match {
        case success @ JsSuccess(_, _) => success
        case failure => namePath.asSingleJsResult(json).flatMap(_ => failure)
      }
      // Gathering errors from all three results lets one pass report, for example, a bad id and a
      // bad mid together.
      val errors = Seq(
        idResult,
        midResult,
        nameResult
      ) collect { case JsError(errors) => errors }
      errors.flatten match {
        // The get calls cannot fail here, because every result has already succeeded.
        case Nil => try {
          JsSuccess(new ScenarioOutputMin(
            idResult.get,
            midResult.get,
            nameResult.get
          ))
        } catch {
          case e: IllegalArgumentException =>
            import java.io.PrintWriter
            import java.io.StringWriter
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
        }
        case _ => JsError(errors.flatten)
      }
    }

    // A None name becomes JsNull and is filtered out, so ScenarioOutputMin(3, 7) writes
    // {"id":3,"mid":7}.
    override def writes(obj: ScenarioOutputMin): JsObject = JsObject(Seq(
      "id" -> toJson(obj.id),
      "mid" -> toJson(obj.mid),
      "name" -> toJson(obj.name)
    ).filterNot(_._2 == JsNull))
  }
}
