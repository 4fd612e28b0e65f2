/*
 * Models a directed link from one station, identified by code and type, to another, with an
 * optional link type, and maps it from SQL rows through Anorm and to and from JSON.
 */
package fr.belrabex.daeau.station.links.stationlink

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, _}
import ai.x.play.json.Jsonx

case class StationLink(
    code: String,
    stationType: Long,
    stationLinkedCode: String,
    stationLinkedType: Long,
    linkType: Option[String] = Option.empty[String]
) {}

object StationLink {

  implicit val parser: RowParser[StationLink] = {
      // The typelien column may be null, so it is read as an Option.
      get[String]("idstation") ~
      get[Long]("typestation") ~
      get[String]("idstationliee") ~
      get[Long]("typestationliee") ~
      get[Option[String]]("typelien") map {
        case code ~ stationType ~ stationLinkedCode ~ stationLinkedType ~ linkType =>
          StationLink(code, stationType, stationLinkedCode, stationLinkedType, linkType)
    }
  }

  /**
   * Reads only a station's code and type as a pair, not a whole link.
   */
  val stationLinkReads: Reads[(String, Long)] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "stationType").read[Long]
    ).tupled

  implicit val stationLinkFormat: Format[StationLink] = Jsonx.formatCaseClass[StationLink]

}
