/*
 * Models a crop record and maps it to and from database rows and JSON. The Anorm parser turns ten
 * columns into a Culture, the implicit Format serialises the whole case class, and the separate
 * Reads extract ids, a user, or an id pair from request bodies.
 */
package fr.belrabex.daeau.referentials.cultures.model

import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import ai.x.play.json.Jsonx

case class Culture (
  id: Int,
  name: Option[String] = None,
  teteRotation: Option[Boolean] = None,
  legumineuse: Option[Boolean] = None,
  periodeSemence: Option[Int] = None,
  referentiel: Option[Boolean] = None,
  idFamille: Option[Int] = None,
  limitCropRotations: Option[Boolean] = None,
  usermaj: Option[String] = None,
  datemaj: Option[DateTime] = None
)

object Culture {
  def parser = {
      // Column names differ from the field names: "cid" fills id and "loginmaj" fills usermaj.
      // Only cid is non-optional, so a null cid fails the row.
      get[Int]("cid") ~
      get[Option[String]]("libelle") ~
      get[Option[Boolean]]("teterotation") ~
      get[Option[Boolean]]("legumineuse") ~
      get[Option[Int]]("periodesemence") ~
      get[Option[Boolean]]("referentiel") ~
      get[Option[Int]]("idfamille") ~
      get[Option[Boolean]]("limiterotations") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") map {
      // The ~ pattern must follow the same order as the column chain above.
      case id ~ name ~ teteRotation ~ legumineuse ~ periodeSemence ~ referentiel ~ idFamille ~ limitCropRotations ~ usermaj ~ datemaj =>
        Culture(id, name, teteRotation, legumineuse, periodeSemence, referentiel, idFamille, limitCropRotations, usermaj, datemaj)
    }
  }

  /**
   * JSON keys are the case class field names, not the database column names.
   */
  implicit val writeCulture : Format[Culture] = Jsonx.formatCaseClass[Culture]

  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
  val idAndUserRead: Reads[(Int, String)]  =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]).tupled

  /**
   * Expects a bare array such as [1,2] rather than an object.
   */
  val seqIdRead: Reads[Seq[Int]] = JsPath.read[Seq[Int]]

  /**
   * A missing "ids" key yields None instead of a read error.
   */
  implicit val idsRead: Reads[Option[Seq[Int]]] = (JsPath \ "ids").readNullable[Seq[Int]]

  val replaceIdsRead: Reads[(Int, Int)]  =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "replaceId").read[Int]).tupled
}
