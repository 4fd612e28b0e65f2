/*
 * Maps an activity record from SQL rows with anorm and to and from JSON, and reads request bodies
 * that pair a user string (and a code) with an activity.
 */
package fr.belrabex.daeau.referentials.activity.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class Activity(codeactivite: String,
                    codeactivitev2: Option[String],
                    libelle: Option[String],
                    categorieactivite: Option[Int],
                    section: Option[String])

object Activity{
  /**
   * Columns are read by name; a null or missing codeactivite makes the row fail to parse, while
   * the other four become None.
   */
  def parser: RowParser[Activity] = {
    get[String]("codeactivite") ~
      get[Option[String]]("codeactivitev2") ~
      get[Option[String]]("libelle") ~
      get[Option[Int]]("categorieactivite") ~
      get[Option[String]]("section") map {
      case   codeactivite ~ codeactivitev2 ~ libelle ~ categorieactivite ~ section =>
        Activity(codeactivite, codeactivitev2, libelle, categorieactivite, section)
    }
  }
  implicit val writeCultureFamily = Jsonx.formatCaseClassUseDefaults[Activity]

  /**
   * Expects {"user": ..., "activity": {...}} and relies on the Activity format declared above.
   */
  implicit val readUserAndActivity: Reads[(String, Activity)] = ((JsPath \ "user").read[String] and
    (JsPath \ "activity").read[Activity]).tupled

  /**
   * The tuple is ordered (code, user, activity), matching the JSON keys.
   */
  implicit val readUpdateActivity: Reads[(String, String, Activity)] = ((JsPath \ "code").read[String] and
    (JsPath \ "user").read[String] and (JsPath \ "activity").read[Activity]).tupled
}
