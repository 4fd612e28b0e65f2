/*
 * Models an equipment record exchanged as JSON, with every field optional, and gives readers that
 * take only an id, or a user name with an id, from a JSON body.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class EquipmentInput (
  id: Option[Int],
  equipmentType: Option[Int],
  centralIntegrated: Option[Boolean],
  sensorIntegrated: Option[Boolean],
  telecomIntegrated: Option[Boolean],
  powerSupplyIntegrated: Option[Boolean],
  variousMaterielIntegrated: Option[Boolean],
  comment: Option[String],
  purchaseDate: Option[DateTime],
  warrantyTime: Option[Int],
  manufactureDate: Option[DateTime],
  providerId: Option[Int],
  serialNumber: Option[String],
  administrator: Option[Int],
  updateDate: Option[DateTime],
  updateLogin: Option[String],
  simIntegrated: Option[Boolean],
  networkCode: Option[Int],
  reference: Option[String],
  supplyDuration: Option[Int],
  manufacturerId: Option[Long],
  jobexecutionid: Option[Int]
)

object EquipmentInput {

  /**
   * Derived from the field names, so JSON keys must match them exactly, for example
   * "equipmentType".
   */
  implicit val equipmentInputFormat: Format[EquipmentInput] = Jsonx.formatCaseClass[EquipmentInput]
  /**
   * Reads only the top-level "id" and ignores other keys, so a full equipment body also passes.
   */
  val equipmentIdRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Both keys are required; if either is missing or has the wrong type, the read fails with an
   * error.
   */
  val userEquipmentIdRead: Reads[(String, Int)] = ((JsPath \ "user").read[String] and (JsPath \ "id").read[Int]).tupled
}
