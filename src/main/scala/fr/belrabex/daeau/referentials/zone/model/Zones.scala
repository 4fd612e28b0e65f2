/*
 * Maps zone rows from SQL results into Zones values with an anorm parser and converts them to and
 * from JSON, with small readers for request bodies carrying ids, a user or a replacement id.
 */
package fr.belrabex.daeau.referentials.zone.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class Zones (id: Int, name: Option[String] = None, referentiel: Option[Boolean] = None,
                  usermaj: Option[String] = None, datemaj: Option[DateTime] = None)

object Zones {

  def parser =
    // The zid column fills id and libelle fills name; the nullable columns are read as Option, so
    // a NULL becomes None.
    get[Int]("zid") ~ get[Option[String]]("libelle") ~ get[Option[Boolean]]("referentiel") ~
      get[Option[String]]("usermaj") ~ get[Option[DateTime]]("datemaj")  map {
      case  id ~ name ~ referentiel ~ usermaj ~ datemaj =>
        Zones(id, name, referentiel, usermaj, datemaj)}

  implicit val writeZone: Format[Zones] = Jsonx.formatCaseClass[Zones]
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
  val idAndUserRead: Reads[(Int, String)] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]).tupled
  val seqIdRead: Reads[Seq[Int]] = JsPath.read[Seq[Int]]
  /**
   * When the ids key is absent or null, this yields None rather than failing.
   */
  implicit val idsRead: Reads[Option[Seq[Int]]] = (JsPath \ "ids").readNullable[Seq[Int]]
  /**
   * Reads a body such as {"id": 3, "replaceId": 7} into the pair (3, 7).
   */
  val replaceIdsRead: Reads[(Int, Int)] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "replaceId").read[Int]).tupled
}
