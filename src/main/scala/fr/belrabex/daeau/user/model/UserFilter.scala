/*
 * Maps a saved list filter between database rows and JSON. An Anorm row parser turns a row whose
 * columns carry French names into a UserFilter, and Play JSON readers and a writer convert it to
 * and from objects keyed by the English field names. Two extra, non-implicit readers pull just a
 * login or a module-and-code pair out of a JSON body, so callers must pass them explicitly.
 */
package fr.belrabex.daeau.user.model

import org.joda.time.DateTime
import anorm.~
import anorm.SqlParser.get
import play.api.libs.json.{JsPath, Json, Reads, Writes}
import play.api.libs.functional.syntax._

case class UserFilter(module: String, codeList: String, nameList: String, order: String, default: String,
                      filterSelection: Option[String], filter: Option[String], request: Option[String], loginMaj: Option[String],
                      dateMaj: Option[DateTime])

object UserFilter{
  /**
   * Columns read without Option make the whole row fail to parse when they hold NULL; only the
   * last five may be NULL.
   */
  implicit val parser = {
      get[String]("module") ~
      get[String]("codeliste") ~
      get[String]("libelleliste") ~
      get[String]("tri") ~
      get[String]("defaut") ~
      get[Option[String]]("selectionfiltre") ~
      get[Option[String]]("formulefiltre") ~
      get[Option[String]]("requete") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") map {
      // The pattern must list values in the same order as the ~ chain above, since matching is by
      // position, not by name.
      case module ~ codeList ~ nameList ~ order ~ default ~ filterSelection ~ filter ~ request ~ loginMaj ~ dateMaj  =>
        UserFilter(module, codeList, nameList, order, default, filterSelection, filter, request, loginMaj, dateMaj)
    }
  }

  /**
   * Keys here match the field names, so JSON produced by userFilterJson reads back the same; a
   * missing or null key on an Option field becomes None, while a missing required key yields a
   * JsError.
   */
  implicit val userReads: Reads[UserFilter] = (
      (JsPath \ "module").read[String] and
      (JsPath \ "codeList").read[String] and
      (JsPath \ "nameList").read[String] and
      (JsPath \ "order").read[String] and
      (JsPath \ "default").read[String] and
      (JsPath \ "filterSelection").readNullable[String] and
      (JsPath \ "filter").readNullable[String] and
      (JsPath \ "request").readNullable[String] and
      (JsPath \ "loginMaj").readNullable[String] and
      (JsPath \ "dateMaj").readNullable[DateTime]
    )(UserFilter.apply _)

  val loginReads: Reads[String] = (JsPath \ "login").read[String]
  /**
   * Yields a (module, code) tuple, so {"module":"m","code":"c"} becomes ("m","c").
   */
  val userFilterReads: Reads[(String, String)] = ((JsPath \ "module").read[String] and (JsPath \ "code").read[String]).tupled
  /**
   * Macro writer keyed by the case-class field names; Option fields that are None are left out of
   * the output.
   */
  implicit val userFilterJson: Writes[UserFilter] = Json.writes[UserFilter]
}
