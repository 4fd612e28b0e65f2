/*
 * Reads and writes JSON for a zone payload whose fields are all optional, and reads request bodies
 * that wrap that payload under "zone" next to an "id" or "user". Once an id is known, toZone turns
 * the payload into a Zones.
 */
package fr.belrabex.daeau.referentials.zone.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class ZonesInput(name: Option[String] = None, referentiel: Option[Boolean] = None, usermaj: Option[String] = None,
                      datemaj: Option[DateTime] = None)

object ZonesInput {
  implicit val writeZoneInput: Format[ZonesInput] = Jsonx.formatCaseClass[ZonesInput]

  implicit val readZone: Reads[ZonesInput] = Jsonx.formatCaseClass[ZonesInput]
  /**
   * Expects a body such as {"id": 3, "zone": {...}}; the zone part is parsed with writeZoneInput,
   * passed by name.
   */
  implicit val readUpdateZone: Reads[(Int, ZonesInput)] = (
      (JsPath \ "id").read[Int] and
      (JsPath \ "zone").read[ZonesInput](writeZoneInput)
    ).tupled

  implicit val readUserAndZone: Reads[(String, ZonesInput)] = (
      (JsPath \ "user").read[String] and
        (JsPath \ "zone").read[ZonesInput](writeZoneInput)
    ).tupled

  /**
   * Fields pass through unchanged, so missing inputs stay None in the result.
   */
  def toZone(id: Int, zoneInput: ZonesInput): Zones = {
    Zones(id, zoneInput.name, zoneInput.referentiel, zoneInput.usermaj, zoneInput.datemaj)
  }
}
