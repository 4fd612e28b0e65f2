/*
 * Holds a station's civil-engineering capture record, built positionally from an SQL result row
 * and converted to and from JSON. The station id is the only required field; each other value is
 * optional, so the row parser maps a NULL column to None instead of failing.
 */
package fr.belrabex.daeau.installation.links.capture.civilEng

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser}
import org.joda.time.DateTime
import play.api.libs.json._
import anorm.~

/**
 * Field order matters because the parser below builds the instance by position, so adding or
 * reordering a field means updating the column indexes and the constructor call together.
 */
case class CaptureCivilEng(
                            idStation: Long,
                            depthForation: Option[Double],
                            interneCasingDiameter: Option[Double],
                            thicknessCasing: Option[Double],
                            natureCasing: Option[Long],
                            depthCasing: Option[Double],
                            crepineWork: Option[Boolean],
                            depthPump: Option[Double],
                            depthProbe: Option[Double],
                            TNLevel: Option[Double],
                            flangeLevel: Option[Double],
                            landmarkLevel: Option[Double],
                            coping: Option[Boolean],
                            rollover: Option[Long],
                            waterproofHead: Option[Boolean],
							lastInspection: Option[DateTime]
                          )

object CaptureCivilEng {

  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[CaptureCivilEng] = {
    // Anorm column indexes start at 1. A NULL in column 1 fails the row, while a NULL in columns 2
    // to 16 gives None, so a NULL in column 16 yields lastInspection = None.
    SqlParser.get[Long](1) ~
      SqlParser.get[Option[Double]](2) ~
      SqlParser.get[Option[Double]](3) ~
      SqlParser.get[Option[Double]](4) ~
      SqlParser.get[Option[Long]](5) ~
      SqlParser.get[Option[Double]](6) ~
      SqlParser.get[Option[Boolean]](7) ~
      SqlParser.get[Option[Double]](8) ~
      SqlParser.get[Option[Double]](9) ~
      SqlParser.get[Option[Double]](10) ~
      SqlParser.get[Option[Double]](11) ~
      SqlParser.get[Option[Double]](12) ~
      SqlParser.get[Option[Boolean]](13) ~
      SqlParser.get[Option[Long]](14) ~
      SqlParser.get[Option[Boolean]](15) ~
	  SqlParser.get[Option[DateTime]](16) map {
      // The chained ~ builds nested pairs, so this pattern must list sixteen names in the order of
      // the get calls; swapping two names of the same type would still compile but fill the wrong
      // fields.
      case r_idStation ~ r_depthForation ~ r_interneCasingDiameter ~ r_thicknessCasing ~ r_natureCasing ~ r_depthCasing ~ r_crepineWork ~ r_depthPump ~ r_depthProbe ~ r_TNLevel
	  ~ r_flangeLevel ~ r_landmarkLevel ~ r_coping ~ r_rollover ~ r_waterproofHead ~ r_lastInspection =>
        CaptureCivilEng(r_idStation, r_depthForation, r_interneCasingDiameter, r_thicknessCasing, r_natureCasing, r_depthCasing, r_crepineWork, r_depthPump, r_depthProbe, r_TNLevel
		, r_flangeLevel, r_landmarkLevel, r_coping, r_rollover, r_waterproofHead, r_lastInspection)
    }
  }

  /**
   * Despite its name this is a full Format, used both to write and to read JSON wherever an
   * implicit Format for this type is required.
   */
  implicit val writer: Format[CaptureCivilEng] = Jsonx.formatCaseClass[CaptureCivilEng]
}
