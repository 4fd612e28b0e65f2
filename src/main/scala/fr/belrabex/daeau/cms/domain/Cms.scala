/*
 * Models one content entry with three required fields (id, title, category id) and nineteen
 * optional ones. Rows arrive through the anorm parser, which reads database columns under their
 * own names, while output JSON comes from the Jsonx-generated format, whose keys follow the
 * case-class field names. JSON input is read either whole through cmsRead, which uses those same
 * keys, or in part through the small Reads that pull out an id, an id with a user, or a category
 * id.
 */
package fr.belrabex.daeau.cms.domain

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Field order is positional for both the parser's Cms(...) call and cmsRead's placeholder
 * constructor, so adding or reordering a field means updating both in the same order.
 */
case class Cms(id: Int, title: String, subtitle: Option[String],
               idCategory: Int, comment: Option[String],
               author: Option[String], footer: Option[String],
               footerContent: Option[String], link: Option[String],
               authorization: Option[String], status: Option[Int],
               updateDate: Option[DateTime], order: Option[Int],
               levelContent: Option[Int], dateDebut: Option[DateTime],
               dateFin: Option[DateTime], loginMaj: Option[String],
               x: Option[Float], y: Option[Float], acquittementDate: Option[DateTime],
               acquittementLogin: Option[String], categoryIcon: Option[String])

object Cms{
  // Full format (reads and writes) generated for the 22-field case class; null fields are omitted on write
  implicit val cmsWrites: Writes[Cms] = Jsonx.formatCaseClass[Cms]

  /**
   * A SQL NULL in id, titre or categoryid fails the row, while NULL in any other column becomes
   * None; every listed column must be present in the query's result.
   */
  val parser: RowParser[Cms] = {
      SqlParser.get[Int]("id") ~
      SqlParser.get[String]("titre") ~
      SqlParser.get[Option[String]]("soustitre") ~
      SqlParser.get[Int]("categoryid") ~
      SqlParser.get[Option[String]]("commentaire") ~
      SqlParser.get[Option[String]]("auteur") ~
      SqlParser.get[Option[String]]("pieddepage") ~
      SqlParser.get[Option[String]]("contenupieddepage") ~
      SqlParser.get[Option[String]]("lien") ~
      SqlParser.get[Option[String]]("autorisations") ~
      SqlParser.get[Option[Int]]("statut")~
      SqlParser.get[Option[DateTime]]("datemaj")~
      SqlParser.get[Option[Int]]("ordre")~
      SqlParser.get[Option[Int]]("levelContent")~
      SqlParser.get[Option[DateTime]]("dateDebut")~
      SqlParser.get[Option[DateTime]]("dateFin") ~
      SqlParser.get[Option[String]]("loginMaj") ~
      SqlParser.get[Option[Float]]("x") ~
      SqlParser.get[Option[Float]]("y") ~
      SqlParser.get[Option[DateTime]]("dateacquittement") ~
      SqlParser.get[Option[String]]("loginacquittement") ~ 
      SqlParser.get[Option[String]]("icone") map {
      // The ~ pattern unpacks left-nested pairs in the order the getters were chained, so names
      // bind by position, not by column name; swapping two getters of the same type, such as x and
      // y, would silently swap their values.
      case id ~ title ~ subtitle ~ idCategory ~ comment ~ author ~ footer ~ footerContent ~ link ~
        authorization ~ status ~ updateDate ~ order ~ levelContent ~ dateDebut ~ dateFin ~ loginMaj ~
        x ~ y ~ acquittementDate ~ acquittementLogin ~ categoryIcon =>
        Cms(id, title, subtitle, idCategory, comment, author, footer, footerContent, link, authorization,
          status, updateDate, order, levelContent, dateDebut, dateFin, loginMaj, x, y, acquittementDate,
          acquittementLogin, categoryIcon)
    }
  }

  /**
   * From {"id":4,"user":"u1"} this yields (4, "u1"); if either key is missing or has the wrong
   * type, the result is a JsError.
   */
  val idAndUserRead: Reads[(Int, String)] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "user").read[String]
    ).tupled

  /**
   * Each reads one required integer key and ignores every other key in the object.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
  val idCategoryRead: Reads[Int] = (JsPath \ "idCategory").read[Int]

  /**
   * Only id, title and idCategory are required; the other keys use readNullable, so an absent or
   * null value gives None, and {"id":3,"title":"A","idCategory":1} reads as Cms(3, "A", None, 1,
   * None, ...).
   */
  val cmsRead: Reads[Cms] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "title").read[String] and
      (JsPath \ "subtitle").readNullable[String] and
      (JsPath \ "idCategory").read[Int] and
      (JsPath \ "comment").readNullable[String] and
      (JsPath \ "author").readNullable[String] and
      (JsPath \ "footer").readNullable[String] and
      (JsPath \ "footerContent").readNullable[String] and
      (JsPath \ "link").readNullable[String] and
      (JsPath \ "authorization").readNullable[String] and
      (JsPath \ "status").readNullable[Int] and
      (JsPath \ "updateDate").readNullable[DateTime] and
      (JsPath \ "order").readNullable[Int] and
      (JsPath \ "levelContent").readNullable[Int] and
      (JsPath \ "dateDebut").readNullable[DateTime] and
      (JsPath \ "dateFin").readNullable[DateTime] and
      (JsPath \ "loginMaj").readNullable[String] and
      (JsPath \ "x").readNullable[Float] and
      (JsPath \ "y").readNullable[Float] and
      (JsPath \ "acquittementDate").readNullable[DateTime] and
      (JsPath \ "acquittementLogin").readNullable[String] and
      (JsPath \ "categoryIcon").readNullable[String]
    )(Cms(_, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _))
}
