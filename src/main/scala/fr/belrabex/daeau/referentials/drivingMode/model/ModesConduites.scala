/*
 * Models a driving-mode record that is built from SQL rows by an Anorm row parser and written out
 * as JSON. Standalone readers pull ids, id lists, a user name and replacement id pairs out of JSON
 * bodies.
 */
package fr.belrabex.daeau.referentials.drivingMode.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class ModesConduites (
                          id: Int,
                          parent: Option[Int] = None,
                          name: Option[String] = None,
                          referentiel: Option[Boolean] = None,
                          usermaj: Option[String] = None,
                          datemaj: Option[DateTime] = None
                          )

object ModesConduites {
  def parser: anorm.RowParser[ModesConduites] = {
    // The column names differ from the field names: "tid" fills id and "libelle" fills name.
    get[Int]("tid") ~
      get[Option[Int]]("parent") ~
      get[Option[String]]("libelle") ~
      get[Option[Boolean]]("referentiel")~
      get[Option[String]]("usermaj") ~
      get[Option[DateTime]]("datemaj") map {
      // Fields bind by position, so the column chain and this pattern must keep the same order.
      case id ~ parent ~ name ~ referentiel ~ usermaj ~ datemaj =>
        ModesConduites(id, parent, name, referentiel, usermaj, datemaj)
    }
  }

  // Full JSON format; null fields are left out when writing
  implicit val writeModeConduite: Writes[ModesConduites] = Jsonx.formatCaseClass[ModesConduites]

  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

  val idAndUserRead: Reads[(Int, String)] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]).tupled

  /**
   * Reads a bare JSON array, so [3,5] gives Seq(3, 5).
   */
  val seqIdRead: Reads[Seq[Int]] = JsPath.read[Seq[Int]]

  /**
   * If "ids" is absent or null, the result is None rather than a failure.
   */
  implicit val idsRead: Reads[Option[Seq[Int]]] = (JsPath \ "ids").readNullable[Seq[Int]]

  /**
   * A body such as {"id":1,"replaceId":2} gives (1, 2).
   */
  val replaceIdsRead: Reads[(Int, Int)] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "replaceId").read[Int]).tupled
}
