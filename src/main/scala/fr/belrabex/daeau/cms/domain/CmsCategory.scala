/*
 * Models a content category that is read from database rows with an Anorm row parser and converted
 * to and from JSON. The parser maps French-named columns in order onto the case class fields, and
 * the JSON format is derived from those fields.
 */
package fr.belrabex.daeau.cms.domain

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.{Format, __}
import anorm.~
import anorm.SqlParser.get

object CmsCategory {
  /**
   * Only id and titre are required columns; every other one is read as an Option, so a NULL gives
   * None rather than failing the row.
   */
  val parser = {
    get[Int]("id") ~
      get[String]("titre") ~
      get[Option[String]]("commentaire") ~
      get[Option[String]]("auteur") ~
      get[Option[String]]("login") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[Boolean]]("affichebarrenotification") ~
      get[Option[String]]("icone") ~
      get[Option[Boolean]]("affichemenu") ~
      get[Option[String]]("menu") ~
      get[Option[Int]]("typecategorie") map {
      // The pattern must follow the order of the ~ chain: for example, the third column,
      // commentaire, becomes comment.
      case id ~ title ~ comment ~ author ~ login ~ startDate ~ endDate ~ displayOnNotificationBar ~ icon ~
        displayOnMenu ~ menu ~ typeCategory =>
        CmsCategory(id, title, comment, author, login, startDate, endDate, displayOnNotificationBar, icon, displayOnMenu, menu, typeCategory)
    }
  }
  /**
   * The JSON keys are the English field names, not the column names.
   */
  implicit val cmsCategoryRead: Format[CmsCategory] = Jsonx.formatCaseClass[CmsCategory]
  /**
   * Reads only the integer under the key id, and fails if that key is missing or not a number.
   */
  val idRead = (__ \ "id").read[Int]
}

/**
 * The defaults let a category be built from just an id and a title.
 */
case class CmsCategory(id: Int,
                       title: String,
                       comment: Option[String] = None,
                       author: Option[String] = None,
                       login: Option[String] = None,
                       startDate: Option[DateTime] = None,
                       endDate: Option[DateTime] = None,
                       displayOnNotificationBar: Option[Boolean] = None,
                       icon: Option[String] = None,
                       displayOnMenu: Option[Boolean] = None,
                       menu: Option[String] = None,
                       typeCategory: Option[Int] = None)
