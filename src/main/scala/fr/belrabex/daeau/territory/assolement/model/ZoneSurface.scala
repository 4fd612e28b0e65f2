/*
 * Converts database rows and JSON into ZoneSurface values, each with a required tid and optional
 * zid and surface, and reads update payloads pairing an id with such a list.
 */
package fr.belrabex.daeau.territory.assolement.model

import ai.x.play.json.Jsonx
import play.api.libs.json._
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._

case class ZoneSurface(
  tid: Int,
  zid: Option[Int] = None,
  surface: Option[Double] = None
)

object ZoneSurface {
  def parser: RowParser[ZoneSurface] = {
    get[Int]("tid") ~
    get[Option[Int]]("zid") ~
    get[Option[Double]]("surface") map {
      case tid ~ zid ~ surface => ZoneSurface(tid, zid, surface)
    }
  }

  implicit val writeZonesSurfaces: Format[ZoneSurface] = Jsonx.formatCaseClass[ZoneSurface]

  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
  val seqRead: Reads[Seq[ZoneSurface]] = JsPath.read[Seq[ZoneSurface]]
  /**
   * A body missing either key fails to read.
   */
  val readUpdate: Reads[(Int, Seq[ZoneSurface])] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "zonesSurfaces").read[Seq[ZoneSurface]]).tupled
}
