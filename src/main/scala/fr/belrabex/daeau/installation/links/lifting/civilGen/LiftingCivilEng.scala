/*
 * Describes one station's civil-engineering tank, built from a SQL row by an anorm parser and
 * converted to and from JSON; each optional column becomes None when its value is SQL NULL.
 */
package fr.belrabex.daeau.installation.links.lifting.civilGen

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json._
import ai.x.play.json.Jsonx

case class LiftingCivilEng(
  idStation: Long,
  tankNature: Option[Long],
  antiAcidCoating: Option[Boolean],
  altiLevel: Option[Double],
  waterEnterLevel: Option[Double],
  bottomTankLevel: Option[Double],
  depthTank: Option[Double],
  overfull: Option[Boolean],
  overfullLevel: Option[Double],
  bufferTank: Option[Boolean],
  bufferTankVolume: Option[Double]
)

object LiftingCivilEng {
  // Columns are read by position
  implicit val parser: RowParser[LiftingCivilEng] = {
    // Anorm counts positions from 1, so the query must select the station id first and the other
    // ten columns in the case class's field order.
    get[Long](1) ~
      get[Option[Long]](2) ~
      get[Option[Boolean]](3) ~
      get[Option[Double]](4) ~
      get[Option[Double]](5) ~
      get[Option[Double]](6) ~
      get[Option[Double]](7) ~
      get[Option[Boolean]](8) ~
      get[Option[Double]](9) ~
      get[Option[Boolean]](10) ~
      get[Option[Double]](11) map {
      // The pattern unpacks the left-nested ~ pairs in the same order as the get chain above.
      case idStation ~ tankNature ~ antiAcidCoating ~ altiLevel ~ waterEnterLevel ~ bottomTankLevel ~
        depthTank ~ overfull ~ overfullLevel ~ bufferTank ~ bufferTankVolume =>
        LiftingCivilEng(idStation, tankNature, antiAcidCoating, altiLevel, waterEnterLevel, bottomTankLevel,
          depthTank, overfull, overfullLevel, bufferTank, bufferTankVolume)
    }
  }

  /**
   * Jsonx builds a Format that both reads and writes this class, using the field names as JSON
   * keys.
   */
  implicit val writer = Jsonx.formatCaseClassUseDefaults[LiftingCivilEng]

}
