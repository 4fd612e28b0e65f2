/*
 * Converts a five-field result between JSON and database rows. The companion's Format reads each
 * field on its own and gathers every field error into one JsError instead of stopping at the
 * first, then writes the five fields back as a JSON object. The anorm parser builds the same case
 * class from columns named like the JSON keys.
 */
package fr.belrabex.daeau.territory.scenario.model

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.JsLookupResultExtensions
import anorm.{~, RowParser, SqlParser}
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._

case class ResultValue(zid: Int, cid: Int, mcid: Int, typeValeur: Int, surface: Double)

object ResultValue {

  implicit val writeResultValue: Format[ResultValue] = new Format[ResultValue] {
    // A failed field reports the lookup error of its path when the path cannot be resolved
    private def resolve[T](json: JsValue, path: JsPath, result: JsResult[T]): JsResult[T] =
      // On a failed validation the path is resolved first, so an absent key yields the lookup
      // error; if the path exists, the original validation error is kept.
      if (result.isSuccess) result else path.asSingleJsResult(json).flatMap(_ => result)

    override def reads(json: JsValue): JsResult[ResultValue] = {
      val zid = resolve(json, JsPath \ "zid", (json \ "zid").validateAuto[Int].repath(JsPath \ "zid"))
      val cid = resolve(json, JsPath \ "cid", (json \ "cid").validateAuto[Int].repath(JsPath \ "cid"))
      val mcid = resolve(json, JsPath \ "mcid", (json \ "mcid").validateAuto[Int].repath(JsPath \ "mcid"))
      val typeValeur = resolve(json, JsPath \ "typeValeur", (json \ "typeValeur").validateAuto[Int].repath(JsPath \ "typeValeur"))
      val surface = resolve(json, JsPath \ "surface", (json \ "surface").validateAuto[Double].repath(JsPath \ "surface"))

      // For example, a missing "cid" and a text "surface" come back together as two errors in one
      // JsError.
      val errors = Seq(zid, cid, mcid, typeValeur, surface).collect{ case e: JsError => e }.flatMap(_.errors)

      if(errors.isEmpty) {
        try {
          // Each get is on a JsSuccess here, because a failed field always leaves an entry in
          // errors.
          JsSuccess(ResultValue(zid.get, cid.get, mcid.get, typeValeur.get, surface.get))
        } catch {
          // An IllegalArgumentException thrown while building the value becomes a JsError whose
          // message is the full stack trace text.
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

    override def writes(obj: ResultValue) = JsObject(Seq(
      "zid" -> Json.toJson(obj.zid),
      "cid" -> Json.toJson(obj.cid),
      "mcid" -> Json.toJson(obj.mcid),
      "typeValeur" -> Json.toJson(obj.typeValeur),
      "surface" -> Json.toJson(obj.surface)
    ).filterNot(_._2 == JsNull))
  }

  /**
   * Columns must be named exactly zid, cid, mcid, typeValeur and surface.
   */
  def parser: RowParser[ResultValue] = {
    SqlParser.get[Int]("zid") ~ SqlParser.get[Int]("cid") ~ SqlParser.get[Int]("mcid") ~
      SqlParser.get[Int]("typeValeur") ~ SqlParser.get[Double]("surface") map {
      case zid ~ cid ~ mcid ~ typeValeur ~ surface => ResultValue(zid, cid, mcid, typeValeur, surface)
    }
  }
  /**
   * Reads only an Int under the key "id", apart from the ResultValue format.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

}
