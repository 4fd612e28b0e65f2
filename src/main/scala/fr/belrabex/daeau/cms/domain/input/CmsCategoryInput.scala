/*
 * Holds a CMS category's fields as they arrive in JSON and decodes them with a Play JSON Reads.
 * Only title is required, and every other field becomes None when it is absent or null.
 */
package fr.belrabex.daeau.cms.domain.input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class CmsCategoryInput(title: String,
                            comment: Option[String],
                            author: Option[String],
                            login: Option[String],
                            startDate: Option[DateTime],
                            endDate: Option[DateTime],
                            displayOnNotificationBar: Option[Boolean],
                            icon: Option[String],
                            displayOnMenu: Option[Boolean],
                            menu: Option[String],
                            typeCategory: Option[Int])

object CmsCategoryInput{
  /**
   * This Reads is not declared implicit, so callers must pass it explicitly. The eleven paths feed
   * CmsCategoryInput.apply by position, so their order must match the constructor. Swapping
   * comment and author, both Option[String], would still compile but fill the wrong fields. A
   * missing or non-string title fails the whole read.
   */
  val cmsCategoryInputRead: Reads[CmsCategoryInput] = (
    (JsPath \ "title").read[String] and
      (JsPath \ "comment").readNullable[String] and
      (JsPath \ "author").readNullable[String] and
      (JsPath \ "login").readNullable[String] and
      (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime] and
      (JsPath \ "displayOnNotificationBar").readNullable[Boolean] and
      (JsPath \ "icon").readNullable[String] and
      (JsPath \ "displayOnMenu").readNullable[Boolean] and
      (JsPath \ "menu").readNullable[String] and
      (JsPath \ "typeCategory").readNullable[Int]
    ) (CmsCategoryInput.apply _)
}
