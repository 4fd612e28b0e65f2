/*
 * Converts station-to-contributor link records from database rows and to and from JSON. A
 * positional row parser builds the case class from SQL results. JSON formats read and write single
 * links. A tuple reader accepts a payload that wraps a list of links with an id and a user.
 */
package fr.belrabex.daeau.station.links.contributor

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class StationContributorLink (
  idStation : Long,
  idContributor : Option[Long],
  startDate : Option[DateTime],
  endDate : Option[DateTime],
  internalReference : Option[String],
  contributorType : Option[Double],
  contactCode: Option[Long]
)

object StationContributorLink {
  // Columns are read by position
  val parser : RowParser[StationContributorLink] = {
    // Column indexes 1 to 7 follow the field order; only column 1 must be non-null, while the
    // others may be SQL NULL and become None.
    get[Long](1) ~
      get[Option[Long]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[String]](5) ~
      get[Option[Double]](6) ~
      get[Option[Long]](7) map {
      case idStation ~ idContributor ~ startDate ~ endDate ~ internalReference ~ contributorType ~ contactCode =>
        StationContributorLink(idStation, idContributor, startDate, endDate, internalReference, contributorType, contactCode)
    }
  }

  import ai.x.play.json.Jsonx

  /**
   * Derives both reading and writing of every field from the case class definition.
   */
  implicit val qualitometereContributorLinkFormat = Jsonx.formatCaseClass[StationContributorLink]

  /**
   * A payload such as {"id": 3, "user": "u", "contributorLinks": [...]} becomes a tuple; a missing
   * key or one invalid link fails the whole read.
   */
  implicit val contributorLinksRead: Reads[(Double, String, Seq[StationContributorLink])] = (
    (JsPath \ "id").read[Double] and
      (JsPath \ "user").read[String] and
      (JsPath \ "contributorLinks").read[Seq[StationContributorLink]]
    ).tupled

  /**
   * Only idStation is required, so {"idStation": 5} yields a link whose other fields are all None.
   */
  implicit val natureReads: Reads[StationContributorLink] = (
    (JsPath \ "idStation").read[Long] and
      (JsPath \ "idContributor").readNullable[Long] and
      (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime] and
      (JsPath \ "internalReference").readNullable[String] and
      (JsPath \ "contributorType").readNullable[Double] and
      (JsPath \ "contactCode").readNullable[Long]
    )(StationContributorLink.apply _)
}
