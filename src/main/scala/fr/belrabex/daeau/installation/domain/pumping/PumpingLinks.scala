/*
 * Groups a pumping station's id with its optional lists of linked electromechanical equipment and
 * linked equipment, and supplies the JSON format for the grouping.
 */
package fr.belrabex.daeau.installation.domain.pumping

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.installation.links.pumping.elecmecEquipments.PumpingElecmecEquipments
import fr.belrabex.daeau.installation.links.pumping.equipments.PumpingEquipments
import play.api.libs.json._

case class PumpingLinks(idStation             : Int                                = 0,
                        link_elecmecEquipments: Option[Seq[PumpingElecmecEquipments]] = None,
                        link_equipments       : Option[Seq[PumpingEquipments]      ] = None
                       )

object PumpingLinks {
  /**
   * Implicit in the companion, so Play JSON finds it wherever PumpingLinks is read or written.
   */
  implicit val format: Format[PumpingLinks] = Jsonx.formatCaseClass[PumpingLinks]
}
