/*
 * Holds a station's cartography fields, built from an API input or a borehole record, written to
 * JSON through a generated format and read from SQL rows by a positional anorm parser.
 */
package fr.belrabex.daeau.station.links.geo

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import fr.belrabex.daeau.installation.domain.input.CartographyDataInput
import fr.belrabex.daeau.installation.model.InfoTerreBorehole

case class GeoData(
  idStation:        Int,
  ignMap:           Option[String],
  geologicalMap:    Option[String] = None,
  parcel:           Option[String] = None,
  section:          Option[String] = None
)

object GeoData {
  def toCartographyData(input: CartographyDataInput, installationId: Int): GeoData = GeoData(
    installationId,
    input.ignMap,
    input.geologicalMap,
    input.parcel,
    input.section
  )

  /**
   * Only the IGN map is taken from the borehole; the geological map, parcel and section keep their
   * None defaults.
   */
  def toCartographyData(infoTerreBorehole: InfoTerreBorehole, id: Int): GeoData = GeoData(
    id,
    infoTerreBorehole.ignMap
  )

  implicit val cartographyDataFormat = Jsonx.formatCaseClass[GeoData]

  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[GeoData] = {
    // Anorm positions start at 1, so a null in column 1 fails the row, while nulls in columns 2 to
    // 5 become None.
    get[Int](1) ~
    get[Option[String]](2) ~
    get[Option[String]](3) ~
    get[Option[String]](4) ~
    get[Option[String]](5) map {
      case idStation ~ ignMap ~ geologicalMap ~ parcel ~
        section =>
        GeoData(idStation, ignMap, geologicalMap, parcel, section)
    }
  }

}
