/*
 * Defines the JSON shape of an equipment type payload and the readers for the request envelopes
 * that carry it. The case class holds optional scalar attributes plus six required lists of
 * integer ids. Its companion supplies a hand-written Format: reads builds the class from a JSON
 * object, and writes emits only the fields that are not null. Two tuple readers then unwrap a user
 * string, an integer id for updates, and a nested "type" object read through that Format.
 */
package fr.belrabex.daeau.materiel.domain.Input

import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._
import org.joda.time.DateTime

/**
 * Scalar attributes are all optional, while the six type-id lists are plain Seqs, so they can be
 * empty but never absent.
 */
case class EquipmentTypeInput(
                              name : Option[String],
                              provider : Option[Int],
                              comment : Option[String],
                              updateDate : Option[DateTime],
                              updateLogin : Option[String],
                              startDate : Option[DateTime],
                              endDate : Option[DateTime],
                              manufacturerId : Option[Int],
                              warrantyTime : Option[Int],
                              centralIntegrated : Option[Boolean],
                              sensorIntegrated : Option[Boolean],
                              telecomIntegrated : Option[Boolean],
                              powerSupplyIntegrated : Option[Boolean],
                              simIntegrated : Option[Boolean],
                              variousMaterielIntegrated : Option[Boolean],
                              centralType : Seq[Int],
                              sensorType : Seq[Int],
                              telecomType : Seq[Int],
                              powerSupplyType : Seq[Int],
                              simType : Seq[Int],
                              variousMaterielType : Seq[Int]
                            )

object EquipmentTypeInput {
  implicit val format = new Format[EquipmentTypeInput] {
    // A missing or null key gives None for each readNullable field. The six list keys use read,
    // though, so JSON lacking for example "simType" yields a JsError at that path rather than an
    // empty list; callers must send [] instead. Errors from all fields are accumulated by the
    // applicative combination rather than stopping at the first one.
    override def reads(json: JsValue): JsResult[EquipmentTypeInput] = {
      (
        (__ \ "name").readNullable[String] and
          (__ \ "provider").readNullable[Int] and
          (__ \ "comment").readNullable[String] and
          (__ \ "updateDate").readNullable[DateTime] and
          (__ \ "updateLogin").readNullable[String] and
          (__ \ "startDate").readNullable[DateTime] and
          (__ \ "endDate").readNullable[DateTime] and
          (__ \ "manufacturerId").readNullable[Int] and
          (__ \ "warrantyTime").readNullable[Int] and
          (__ \ "centralIntegrated").readNullable[Boolean] and
          (__ \ "sensorIntegrated").readNullable[Boolean] and
          (__ \ "telecomIntegrated").readNullable[Boolean] and
          (__ \ "powerSupplyIntegrated").readNullable[Boolean] and
          (__ \ "simIntegrated").readNullable[Boolean] and
          (__ \ "variousMaterielIntegrated").readNullable[Boolean] and
          (__ \ "centralType").read[Seq[Int]] and
          (__ \ "sensorType").read[Seq[Int]] and
          (__ \ "telecomType").read[Seq[Int]] and
          (__ \ "powerSupplyType").read[Seq[Int]] and
          (__ \ "simType").read[Seq[Int]] and
          (__ \ "variousMaterielType").read[Seq[Int]]
        )(EquipmentTypeInput.apply _).reads(json)
    }

    // Json.toJson on a None produces JsNull, and the final filterNot drops those pairs, so absent
    // options are left out of the object entirely. Empty lists are not JsNull, so they still
    // appear as [].
    override def writes(obj: EquipmentTypeInput): JsObject = JsObject(Seq[(String, JsValue)](
      "name" ->  Json.toJson(obj.name),
      "provider" ->  Json.toJson(obj.provider),
      "comment" ->  Json.toJson(obj.comment),
      "updateDate" ->  Json.toJson(obj.updateDate),
      "updateLogin" ->  Json.toJson(obj.updateLogin),
      "startDate" ->  Json.toJson(obj.startDate),
      "endDate" ->  Json.toJson(obj.endDate),
      "manufacturerId" ->  Json.toJson(obj.manufacturerId),
      "warrantyTime" ->  Json.toJson(obj.warrantyTime),
      "centralIntegrated" ->  Json.toJson(obj.centralIntegrated),
      "sensorIntegrated" ->  Json.toJson(obj.sensorIntegrated),
      "telecomIntegrated" ->  Json.toJson(obj.telecomIntegrated),
      "powerSupplyIntegrated" ->  Json.toJson(obj.powerSupplyIntegrated),
      "simIntegrated" ->  Json.toJson(obj.simIntegrated),
      "variousMaterielIntegrated" ->  Json.toJson(obj.variousMaterielIntegrated),
      "centralType" ->  Json.toJson(obj.centralType),
      "sensorType" ->  Json.toJson(obj.sensorType),
      "telecomType" ->  Json.toJson(obj.telecomType),
      "powerSupplyType" ->  Json.toJson(obj.powerSupplyType),
      "simType" ->  Json.toJson(obj.simType),
      "variousMaterielType" ->  Json.toJson(obj.variousMaterielType)
    ).filterNot(_._2 == JsNull))
  }

  /**
   * Expects an envelope such as {"user": "u", "id": 3, "type": {...}} and returns (user, id,
   * input). The nested object goes through the implicit format above, so a missing list key inside
   * it fails the whole envelope.
   */
  val updateRead: Reads[(String, Int, EquipmentTypeInput)] = (
    (__ \ "user").read[String] and
      (__ \ "id").read[Int] and
      (__ \ "type").read[EquipmentTypeInput]
    ).tupled

  /**
   * Same envelope without an id, used for creation; returns (user, input).
   */
  val createRead: Reads[(String, EquipmentTypeInput)] = (
    (__ \ "user").read[String] and
      (__ \ "type").read[EquipmentTypeInput]
    ).tupled
}
