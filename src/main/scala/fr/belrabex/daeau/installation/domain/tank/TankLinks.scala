/*
 * Holds one station id with optional lists of five kinds of tank links, and gives the case class a
 * play-json Format for reading and writing it as JSON.
 */
package fr.belrabex.daeau.installation.domain.tank

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.installation.links.tank.civilGen.TankCivilEng
import fr.belrabex.daeau.installation.links.tank.equipments.TankEquipments
import fr.belrabex.daeau.installation.links.tank.operatorEquipment.TankOperatorEquipment
import fr.belrabex.daeau.installation.links.tank.security.TankSecurity
import fr.belrabex.daeau.installation.links.tank.zone.TankZone
import play.api.libs.json.Format

/**
 * Each list is an Option, so a missing list (None) stays distinct from an empty Seq.
 */
case class TankLinks(
	idStation: Int = 0,
	link_civilEngs : Option[Seq[TankCivilEng]] = None,
	link_equipments : Option[Seq[TankEquipments]] = None,
	link_zones : Option[Seq[TankZone]] = None,
	link_operatorEquipments: Option[Seq[TankOperatorEquipment]] = None,
	link_securities: Option[Seq[TankSecurity]] = None
)

object TankLinks{
	/**
	 * Jsonx builds the Format from the constructor, so JSON keys match the field names as written,
	 * such as link_zones. Formats for the five link types must be in implicit scope.
	 */
	implicit val format: Format[TankLinks] = Jsonx.formatCaseClass[TankLinks]
}
