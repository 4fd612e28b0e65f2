/*
 * Builds the JSON view of an equipment type: toOutput copies the sixteen optional fields of an
 * EquipmentType and adds six caller-supplied lists of integer ids. The implicit format in the
 * companion reads and writes the result as JSON.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentType
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * toOutput fills these fields by position, so adding or reordering a field here needs the same
 * change there.
 */
case class EquipmentTypeOutput (
   materielType: Option[Int],
   name: Option[String],
   provider: Option[Int],
   comment: Option[String],
   updateDate: Option[DateTime],
   updateLogin: Option[String],
   startDate: Option[DateTime],
   endDate: Option[DateTime],
   manufacturerId: Option[Int],
   warrantyTime: Option[Int],
   centralIntegrated: Option[Boolean],
   sensorIntegrated: Option[Boolean],
   telecomIntegrated: Option[Boolean],
   powerSupplyIntegrated: Option[Boolean],
   simIntegrated: Option[Boolean],
   variousMaterielIntegrated: Option[Boolean],
   centralType: Seq[Int],
   sensorType: Seq[Int],
   telecomType: Seq[Int],
   powerSupplyType: Seq[Int],
   simType: Seq[Int],
   variousMaterielType: Seq[Int]
)

object EquipmentTypeOutput {
  /**
   * The Jsonx macro derives this format from the constructor fields, so it follows any change to
   * them without edits here.
   */
  implicit val format: Format[EquipmentTypeOutput] = Jsonx.formatCaseClass[EquipmentTypeOutput]

  /**
   * The six lists pass through unchanged and are not checked against the matching integrated
   * flags, so centralIntegrated = Some(false) with centralType = Seq(3) keeps both.
   */
  def toOutput(equipmentType: EquipmentType, centralType: Seq[Int], sensorType: Seq[Int],
               telecomType: Seq[Int], powerSupplyType: Seq[Int], simType: Seq[Int],
               variousMaterielType: Seq[Int]): EquipmentTypeOutput ={
    EquipmentTypeOutput (
      equipmentType.materielType,
      equipmentType.name,
      equipmentType.provider,
      equipmentType.comment,
      equipmentType.updateDate,
      equipmentType.updateLogin,
      equipmentType.startDate,
      equipmentType.endDate,
      equipmentType.manufacturerId,
      equipmentType.warrantyTime,
      equipmentType.centralIntegrated,
      equipmentType.sensorIntegrated,
      equipmentType.telecomIntegrated,
      equipmentType.powerSupplyIntegrated,
      equipmentType.simIntegrated,
      equipmentType.variousMaterielIntegrated,
      centralType,
      sensorType,
      telecomType,
      powerSupplyType,
      simType,
      variousMaterielType
    )
  }
}
