/*
 * Models a culture family record, building it from a database row with Anorm and converting it to
 * and from JSON with Play, plus readers for request bodies that pair the record with a user name
 * and, for updates, an id.
 */
package fr.belrabex.daeau.referentials.cultures.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class CultureFamily (id: Int,
                          name: Option[String] = None,
                          usermaj: Option[String] = None,
                          datemaj: Option[DateTime] = None
                          )

object CultureFamily {
  /**
   * Maps the columns idfamille, libelle, loginmaj and datemaj in order; only idfamille must be
   * non-null.
   */
  def parser: RowParser[CultureFamily] = {
    SqlParser.get[Int]("idfamille") ~
      SqlParser.get[Option[String]]("libelle") ~
      SqlParser.get[Option[String]]("loginmaj") ~
      SqlParser.get[Option[DateTime]]("datemaj") map  {
      case id ~ name ~ usermaj ~ datemaj => {
        new CultureFamily(id, name, usermaj, datemaj)
      }
    }
  }

  // Generated format: collects field errors on read, omits null fields on write
  implicit val writeCultureFamily: Format[CultureFamily] = Jsonx.formatCaseClass[CultureFamily]

  /**
   * Yields (user, cultureFamily). It must stay below the Format above, which it uses implicitly
   * and which would still be null during object initialization if declared later.
   */
  implicit val readUserAndCulture = (
      (JsPath \ "user").read[String] and
      (JsPath \ "cultureFamily").read[CultureFamily]
    ).tupled

  /**
   * Same as above with a leading id, yielding (id, user, cultureFamily).
   */
  implicit val readUpdateCulture = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "user").read[String] and
    (JsPath \ "cultureFamily").read[CultureFamily]
    ).tupled
}
