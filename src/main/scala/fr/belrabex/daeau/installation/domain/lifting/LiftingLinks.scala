/*
 * Pairs a station id with optional lists of lifting civil-engineering and equipment links, and
 * supplies the implicit JSON format for reading and writing that record.
 */
package fr.belrabex.daeau.installation.domain.lifting

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.installation.links.lifting.civilGen.LiftingCivilEng
import fr.belrabex.daeau.installation.links.lifting.equipments.LiftingEquipments
import play.api.libs.json.Format

/**
 * A None list is distinct from an empty one; idStation defaults to 0 when not given.
 */
case class LiftingLinks(idStation : Int = 0,
                        link_civilEngs : Option[Seq[LiftingCivilEng]] = None,
                        link_equipments : Option[Seq[LiftingEquipments]] = None)

object LiftingLinks {
  implicit val format: Format[LiftingLinks] = Jsonx.formatCaseClass[LiftingLinks]
}
