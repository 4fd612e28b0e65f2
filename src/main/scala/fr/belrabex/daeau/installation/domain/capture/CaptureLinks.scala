/*
 * Pairs a station id with optional lists of civil-engineering and equipment links, and supplies
 * the implicit Play JSON Format for reading and writing them.
 */
package fr.belrabex.daeau.installation.domain.capture

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.installation.links.capture.civilEng.CaptureCivilEng
import fr.belrabex.daeau.installation.links.capture.equipments.CaptureEquipments
import play.api.libs.json.Format

case class CaptureLinks(idStation: Int = 0,
                        link_civilEngs: Option[Seq[CaptureCivilEng]] = None,
                        link_equipments: Option[Seq[CaptureEquipments]] = None)

object CaptureLinks {
  /**
   * The Format is derived from the case class's constructor fields.
   */
  implicit val format: Format[CaptureLinks] = Jsonx.formatCaseClass[CaptureLinks]
}
