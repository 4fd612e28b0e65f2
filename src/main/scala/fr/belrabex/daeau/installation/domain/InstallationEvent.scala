/*
 * Represents one event recorded against an installation and converts it between database rows and
 * JSON. The Anorm parser maps rows by column name, and every column except codeinstallation and
 * numero may be null. The macro-built Format handles JSON, and the request readers below reuse it
 * to decode an event paired with a user name.
 */
package fr.belrabex.daeau.installation.domain

import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import ai.x.play.json.Jsonx

case class InstallationEvent(code: Int,
                             number: Int,
                             date: Option[DateTime],
                             ns: Option[Double],
                             comment: Option[String],
                             eventHour: Option[DateTime],
                             contactCode: Option[Int],
                             campaignCode: Option[Int],
                             diagnostic: Option[Boolean],
                             diagnosticDeadline: Option[DateTime],
                             updateLogin: Option[String]=None,
                             updateDate: Option[DateTime]=None,
                             eventType: Option[String]=None)

object InstallationEvent {
  /**
   * One Format serves both directions, and it is the implicit that installationEventUpdateReads
   * picks up to decode its "event" object.
   */
  implicit val installationEventWrites: Format[InstallationEvent] = Jsonx.formatCaseClass[InstallationEvent]

  val parser: RowParser[InstallationEvent] = {
    get[Int]("codeinstallation") ~
    get[Int]("numero") ~
    get[Option[DateTime]]("dateevenement") ~
    get[Option[Double]]("ns") ~
    get[Option[String]]("commentaires") ~
    get[Option[DateTime]]("heureevenement") ~
    get[Option[Int]]("codecontact") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[Boolean]]("diagnostique") ~
    get[Option[DateTime]]("dateecheance")~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datemaj")~
    get[Option[String]]("type") map {
      // The ~ chain yields nested pairs in column order, so this pattern and the constructor call
      // must follow the get calls above; a new column means editing all three.
      case code~number~date~ns~comment~eventHour~contactCode~campaignCode~diagnostic~diagnosticDeadline~updateLogin~updateDate~eventType =>
        InstallationEvent(code, number, date, ns, comment, eventHour, contactCode, campaignCode, diagnostic, diagnosticDeadline, updateLogin, updateDate, eventType)
    }
  }

  /**
   * Reads only the "code" field and ignores any other keys in the body.
   */
  val idRead: Reads[Int] =
    (JsPath \ "code").read[Int]

  /**
   * Expects a body such as {"event": {...}, "user": "u1"}; decoding fails unless both keys are
   * present.
   */
  val installationEventUpdateReads: Reads[(InstallationEvent, String)] = (
    (JsPath \ "event").read[InstallationEvent] and
      (JsPath \ "user").read[String]
    ).tupled

  /**
   * Decodes {"installationId": 4, "eventId": 2} into (4, 2), with the installation id first.
   */
  val installationEventReads: Reads[(Int, Int)] = (
    (JsPath \ "installationId").read[Int] and
      (JsPath \ "eventId").read[Int]
    ).tupled
}
