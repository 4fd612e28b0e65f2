/*
 * Converts central channel type records between SQL rows and JSON: an anorm row parser reads
 * columns by name into the case class, a Jsonx-derived format handles JSON, and the companion adds
 * readers for JSON bodies carrying ids or channels with a user string.
 */
package fr.belrabex.daeau.materiel.domain.model.central

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class CentralChannelType(id : Int, centralType : Option[Int], voie : Option[String], assignment : Option[String],
                              comment : Option[String], remoteTransmission : Option[String],
                              periodicity : Option[Int], register : Option[String])

object CentralChannelType {
  import ai.x.play.json.Jsonx
  implicit val centralChannelTypeFormat = Jsonx.formatCaseClass[CentralChannelType]

  val centralChannelTypeRead : Reads[Int] =
    (JsPath \ "id").read[Int]

  /**
   * Reads a list under "idvoie", unlike the single-id reader above, which uses "id".
   */
  val centralChannelTypeByIdsRead : Reads[Seq[Int]] =
    (JsPath \ "idvoie").read[Seq[Int]]

  val parser : RowParser[CentralChannelType] = {
    // Column names differ from field names, e.g. "affectation" fills assignment; only idvoie is
    // non-optional, so a null there fails the row.
    get[Int]("idvoie") ~
      get[Option[Int]]("typecentrale") ~
      get[Option[String]]("voie") ~
      get[Option[String]]("affectation") ~
      get[Option[String]]("commentaire") ~
      get[Option[String]]("teletransmission") ~
      get[Option[Int]]("periodicite") ~
      get[Option[String]]("enregistrement") map {
      case id ~ centralType ~ voie ~ assignment ~ comment ~ remoteTransmission ~ periodicity ~ register =>
        CentralChannelType(id, centralType, voie, assignment, comment, remoteTransmission, periodicity, register)
    }
  }

  val updateRead : Reads[(CentralChannelType,String)] = {
    (JsPath \ "channel").read[CentralChannelType] and
      (JsPath \ "user").read[String] tupled
  }

  /**
   * A missing key or wrong type in any of the three fields makes the whole read a JsError.
   */
  val updateAllRead : Reads[(Seq[CentralChannelType], String, Int)] = {
    (JsPath \ "channels").read[Seq[CentralChannelType]] and
      (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Int] tupled
  }
}
