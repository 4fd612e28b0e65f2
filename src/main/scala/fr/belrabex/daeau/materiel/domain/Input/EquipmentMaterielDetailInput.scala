/*
 * Holds one link between an equipment and a materiel, with an optional job execution, and builds
 * it either from Play JSON or from a SQL row through Anorm.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json._

case class EquipmentMaterielDetailInput(equipmentId : Int, materielType: String, materielId : Int,
                                        jobExecutionId : Option[Int])

object EquipmentMaterielDetailInput {
  /**
   * The derived format uses the case class field names as JSON keys, such as equipmentId, not the
   * database column names that the parser reads.
   */
  implicit val equipmentMaterielDetailInput: Format[EquipmentMaterielDetailInput] = Jsonx.formatCaseClass[EquipmentMaterielDetailInput]
  val parser: RowParser[EquipmentMaterielDetailInput] = {
    get[Int]("idequipement") ~
    get[String]("typemateriel") ~
    get[Int]("idmateriel") ~
    get[Option[Int]]("jobexecutionid")  map {
      case equipmentId ~ materielType ~ materielId ~ jobExecutionId =>
        EquipmentMaterielDetailInput(equipmentId, materielType, materielId, jobExecutionId)
    }
  }
}
