/*
 * Holds one management unit's AUP figures and converts them from database rows and to JSON: a
 * total, a low-water part, an except-low-water part, a start and end year, and twelve monthly
 * values. The Anorm parser reads eighteen columns in the order of the case class fields, and the
 * JSON format is built from those same fields.
 */
package fr.belrabex.daeau.referentials.managementUnits.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import play.api.libs.json._

case class ManagementUnitAUP(managementCode: Long, year: Option[Int], aup: Option[Double],
                             aupLowWater: Option[Double], aupExceptLowWater: Option[Double], yearEnd: Option[Int],
                             month01: Option[Double], month02: Option[Double], month03: Option[Double],
                             month04: Option[Double], month05: Option[Double], month06: Option[Double],
                             month07: Option[Double], month08: Option[Double], month09: Option[Double],
                             month10: Option[Double], month11: Option[Double], month12: Option[Double])

object ManagementUnitAUP {
  // Columns are read by position
  implicit val parser: RowParser[ManagementUnitAUP] = {
    // Anorm column indexes start at 1, so this reads the first column; a NULL here fails the row
    // because the type is not an Option, while the other columns give None on NULL.
    get[Long](1) ~
    get[Option[Int]](2) ~
    get[Option[Double]](3) ~
    get[Option[Double]](4) ~
    get[Option[Double]](5) ~
    get[Option[Int]](6) ~
    get[Option[Double]](7) ~
    get[Option[Double]](8) ~
    get[Option[Double]](9) ~
    get[Option[Double]](10) ~
    get[Option[Double]](11) ~
    get[Option[Double]](12) ~
    get[Option[Double]](13) ~
    get[Option[Double]](14) ~
    get[Option[Double]](15) ~
    get[Option[Double]](16) ~
    get[Option[Double]](17) ~
    get[Option[Double]](18) map {
      // Types alone would not catch two swapped Double columns, so this order must match the get
      // chain above.
      case managementCode ~ year ~ aup ~ aupLowWater ~ aupExceptLowWater ~ yearEnd ~ month01 ~ month02 ~ month03 ~
        month04 ~ month05 ~ month06 ~ month07 ~ month08 ~ month09 ~ month10 ~ month11 ~ month12 =>
        ManagementUnitAUP(managementCode, year, aup, aupLowWater, aupExceptLowWater, yearEnd, month01, month02, month03,
                          month04, month05, month06, month07, month08, month09, month10, month11, month12)

    }
  }

  /**
   * Jsonx builds a format that both reads and writes every field.
   */
  implicit val accessibilitesWrites = Jsonx.formatCaseClass[ManagementUnitAUP]
}
