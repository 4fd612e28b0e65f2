/*
 * Holds one pump-group row for a station, which is built from a SQL result by the positional anorm
 * parser and converted to and from JSON by the format.
 */
package fr.belrabex.daeau.installation.links.pumping.elecmecEquipments
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.json.Format

case class PumpingElecmecEquipments(idStation: Long,
                                numGroup: Option[Int],
                                nameGroup: Option[String],
                                nominalFlow: Option[Double],
                                hmt: Option[Double],
                                numberPumps: Option[Int])

object PumpingElecmecEquipments {

  // Columns are read by position
  implicit val parser: RowParser[PumpingElecmecEquipments] = {
      // Anorm positions start at 1, and only this first column must be non-null, since the other
      // five turn SQL NULL into None.
      get[Long](1) ~
      get[Option[Int]](2) ~
      get[Option[String]](3) ~
      get[Option[Double]](4) ~
      get[Option[Double]](5) ~
      get[Option[Int]](6) map {
      // The chained ~ pairs bind in column order, so reordering the gets above silently swaps
      // fields of matching types.
      case idStation ~ numGroup ~ nameGroup ~ nominalFlow ~ hmt ~ numberPumps =>
        PumpingElecmecEquipments(idStation, numGroup, nameGroup, nominalFlow, hmt, numberPumps)
    }
  }

  /**
   * Despite its name, a Format both reads and writes JSON.
   */
  implicit val writer: Format[PumpingElecmecEquipments] = Jsonx.formatCaseClass[PumpingElecmecEquipments]
}
