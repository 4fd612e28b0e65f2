/*
 * Turns database rows into indicator records and defines JSON formats for those records and for
 * request bodies that pair them with a user or carry ids.
 */
package fr.belrabex.daeau.referentials.indicator.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class Indicateurs(id: Int,
                       icid: Option[Int],
                       name: Option[String] = None,
                       referentiel: Option[Boolean] = None,
                       usermaj: Option[String] = None,
                       datemaj: Option[DateTime] = None)

object Indicateurs {
  def parser: RowParser[Indicateurs] = {
    // Column names differ from field names, so "iid" fills id and "libelle" fills name; only iid
    // is non-optional, and a NULL there fails the row.
    get[Int]("iid") ~
      get[Option[Int]]("icid") ~
      get[Option[String]]("libelle") ~
      get[Option[Boolean]]("referentiel") ~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj") map {
      case id  ~ icid ~ name ~ referentiel ~ usermaj ~ datemaj =>
        Indicateurs(id, icid, name, referentiel, usermaj, datemaj)
    }
  }

  /**
   * Yields a full Format whose keys follow field names; it also supplies the Reads that
   * readUserAndIndicateur needs.
   */
  implicit val writeIndicateurs = Jsonx.formatCaseClass[Indicateurs]

  /**
   * Both keys are required, e.g. {"user": "x", "indicateur": {"id": 1}}.
   */
  implicit val readUserAndIndicateur: Reads[(String, Indicateurs)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "indicateur").read[Indicateurs]
    ).tupled

  /**
   * Expects a bare top-level array such as [1, 2, 3], not an object.
   */
  val seqIdRead: Reads[Seq[Int]] = JsPath.read[Seq[Int]]
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
  val idAndUserRead: Reads[(Int, String)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]
    ).tupled
}
