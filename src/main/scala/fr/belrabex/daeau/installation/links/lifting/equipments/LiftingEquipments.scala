/*
 * Maps one SQL result row into a LiftingEquipments record through an Anorm parser, and gives the
 * record a JSON Format derived by Jsonx.
 */
package fr.belrabex.daeau.installation.links.lifting.equipments

import anorm.SqlParser._
import anorm.~
import anorm.RowParser
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class LiftingEquipments(idStation : Long,
                             numberPumps : Option[Int],
                             nominalFlow : Option[Double],
                             hmt : Option[Double],
                             typeDetectionLevel : Option[Long])

object LiftingEquipments {
  // columns are read by position
  implicit val parser: RowParser[LiftingEquipments] = {
      // Column 1 is required, so a SQL null there fails the parse, while columns 2 to 5 turn null
      // into None.
      get[Long](1) ~
      get[Option[Int]](2) ~
      get[Option[Double]](3) ~
      get[Option[Double]](4) ~
      get[Option[Long]](5) map {
      case idStation ~ numberPumps ~ nominalFlow ~ hmt ~ typeDetectionLevel =>
        LiftingEquipments(idStation, numberPumps, nominalFlow, hmt, typeDetectionLevel)
    }
  }

  /**
   * A Format both reads and writes JSON, keyed by the case class field names.
   */
  implicit val writer: Format[LiftingEquipments] = Jsonx.formatCaseClass[LiftingEquipments]
}
