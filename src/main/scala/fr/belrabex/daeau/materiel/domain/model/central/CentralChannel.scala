/*
 * Maps a central's channel record between database rows and JSON. The row parser builds it from
 * French-named columns, and the implicit format serialises it. The extra readers pull an id, a
 * list of central ids, or update payloads carrying a user name from request bodies.
 */
package fr.belrabex.daeau.materiel.domain.model.central

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class CentralChannel(centralId: Int, channelId: Option[Int], name: Option[String], assignment: Option[String],
                          comment: Option[String], remoteTransmission: Option[String], periodicity: Option[Int],
                          register: Option[String], dataType: Option[Double], jobExecutionId: Option[Long] = None)

object CentralChannel {
  /**
   * JSON keys follow the case-class field names, not the column names, and updateRead and
   * updateAllRead pick up this format implicitly.
   */
  implicit val centralChannelFormat: Format[CentralChannel] = Jsonx.formatCaseClass[CentralChannel]
  val centralChannelRead: Reads[Int] = (JsPath \ "id").read[Int]
  val centralChannelByIdsRead: Reads[Seq[Int]] = (JsPath \ "centralIds").read[Seq[Int]]

  val parser: RowParser[CentralChannel] = {
    // Only idcentrale is required, so a NULL there fails the row, while NULLs in the other columns
    // become None.
    SqlParser.get[Int]("idcentrale") ~
    SqlParser.get[Option[Int]]("idvoie") ~
    SqlParser.get[Option[String]]("voie") ~
    SqlParser.get[Option[String]]("affectation") ~
    SqlParser.get[Option[String]]("commentaire") ~
    SqlParser.get[Option[String]]("teletransmission") ~
    SqlParser.get[Option[Int]]("periodicite") ~
    SqlParser.get[Option[String]]("enregistrement") ~
    SqlParser.get[Option[Double]]("typedonnee") ~
    SqlParser.get[Option[Long]]("jobexecutionid") map {
      // Values arrive in the column order above and map positionally onto the constructor.
      case centralId ~ channelId ~ name ~ assignment ~ comment ~ remoteTransmission ~ periodicity ~ register ~
        dataType ~ jobExecutionId => CentralChannel(centralId, channelId, name, assignment, comment,
        remoteTransmission, periodicity, register, dataType, jobExecutionId)
    }
  }

  val updateRead: Reads[(CentralChannel, String)] = (
    (JsPath \ "channel").read[CentralChannel] and
    (JsPath \ "user").read[String]).tupled

  /**
   * A missing key or any channel that fails the format makes the whole read fail.
   */
  val updateAllRead: Reads[(Seq[CentralChannel], String, Int)] = (
    (JsPath \ "channels").read[Seq[CentralChannel]] and
    (JsPath \ "user").read[String] and
    (JsPath \ "id").read[Int]).tupled
}
