/*
 * Models an equipment with its central, sensor, power supply, SIM, telecom and various materiel
 * lists and an optional job execution id, and builds Play JSON readers that unwrap it from request
 * bodies.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import play.api.libs.json.{JsPath, Reads}
import play.api.libs.functional.syntax._

case class EquipmentWithMaterielsInput(
                                   equipment: EquipmentInput,
                                   central: Seq[CentralWithChannelInput],
                                   sensor: Seq[SensorInput],
                                   powerSupply: Seq[PowerSupplyInput],
                                   sim: Seq[SimInput],
                                   telecom: Seq[TelecomInput],
                                   variousMateriel: Seq[VariousMaterielInput],
                                   jobexecutionid: Option[Int]
                                 )

object EquipmentWithMaterielsInput {
  /**
   * The readers below resolve this implicit format, and object vals initialise in order, so it
   * must stay declared above them.
   */
  implicit val equipmentWithMaterielsInputFormat = Jsonx.formatCaseClass[EquipmentWithMaterielsInput]
  /**
   * Reads the "user" string and the "materiels" object into a pair, and fails if either key is
   * missing.
   */
  val equipmentWithMaterielsInputRead: Reads[(String, EquipmentWithMaterielsInput)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "materiels").read[EquipmentWithMaterielsInput]
    ).tupled

  /**
   * Same as above, but also requires an integer "id".
   */
  val equipmentWithMaterielsAndIdInputRead: Reads[(String, EquipmentWithMaterielsInput, Int)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "materiels").read[EquipmentWithMaterielsInput] and
      (JsPath \ "id").read[Int]
    ).tupled

}
