/*
 * Holds the civil-engineering record of one borehole station, keyed by idStation. The Anorm row
 * parser builds it from a SQL result row, and the Play JSON Format serialises it for the API
 * layer. Both implicits are picked up wherever this companion's type is expected.
 */
package fr.belrabex.daeau.installation.links.borehole.civilGen

import anorm.SqlParser._
import anorm._
import ai.x.play.json.Jsonx
import play.api.libs.json.Format
import org.joda.time.DateTime

/**
 * Every field except idStation is an Option, so NULL database columns and absent JSON values both
 * become None.
 */
case class BoreholeCivilEng(idStation: Long,
                               flangeLevel: Option[Double],
                               landmarkLevel: Option[Double],
                               coping: Option[Boolean],
                               rollover: Option[Long],
                               waterproofHead: Option[Boolean],
                               depthForation: Option[Double],
                               interneCasingDiameter: Option[Double],
                               thicknessCasing: Option[Double],
                               natureCasing: Option[Long],
                               depthCasing: Option[Double],
                               crepineWork: Option[Boolean],
                               depthPump: Option[Double],
                               depthProbe: Option[Double],
                               TNLevel: Option[Double],
                               lastInspection: Option[DateTime])

object BoreholeCivilEng {
  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[BoreholeCivilEng] = {
    // Positions are 1-based, and idStation is non-optional, so a NULL first column fails the whole
    // row. The query must select these sixteen columns in this exact order, because a reordered
    // select of same-typed columns would be misassigned without any error.
    get[Long](1) ~
      get[Option[Double]](2) ~
      get[Option[Double]](3) ~
      get[Option[Boolean]](4) ~
      get[Option[Long]](5) ~
      get[Option[Boolean]](6) ~
      get[Option[Double]](7) ~
      get[Option[Double]](8) ~
      get[Option[Double]](9) ~
      get[Option[Long]](10) ~
      get[Option[Double]](11) ~
      get[Option[Boolean]](12) ~
      get[Option[Double]](13) ~
      get[Option[Double]](14) ~
      get[Option[Double]](15) ~
      get[Option[DateTime]](16) map {
      // The ~ pattern nests left, so its bindings line up with the get chain above. TNLevel is
      // bound here as tnLevel.
      case idStation ~ flangeLevel ~ landmarkLevel ~ coping ~ rollover ~ waterproofHead ~ depthForation ~
        interneCasingDiameter ~ thicknessCasing ~ natureCasing ~ depthCasing ~ crepineWork ~
        depthPump ~ depthProbe ~ tnLevel ~ lastInspection=>
        BoreholeCivilEng(idStation, flangeLevel, landmarkLevel, coping, rollover, waterproofHead,
          depthForation, interneCasingDiameter, thicknessCasing, natureCasing, depthCasing,
          crepineWork, depthPump, depthProbe, tnLevel, lastInspection)
    }
  }

  /**
   * Despite its name, this single Format both reads and writes JSON, using the case class field
   * names as keys.
   */
  implicit val writer: Format[BoreholeCivilEng] = Jsonx.formatCaseClass[BoreholeCivilEng]
}
