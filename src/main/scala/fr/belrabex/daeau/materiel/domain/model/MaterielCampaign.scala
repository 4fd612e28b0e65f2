/*
 * Gathers a campaign's assigned materiel into seven typed sequences and gives Play JSON a format
 * to read and write them as one object.
 */
package fr.belrabex.daeau.materiel.domain.model

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.materiel.domain.model.central.CentralAssignated
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentAssignated
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplyAssignated
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorAssignated
import fr.belrabex.daeau.materiel.domain.model.sim.SimAssignated
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomAssignated
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMaterielAssignated
import play.api.libs.json.{Format, JsPath, Reads}

case class MaterielCampaign(
  centrals: Seq[CentralAssignated],
  sensors: Seq[SensorAssignated],
  sims: Seq[SimAssignated],
  telecoms: Seq[TelecomAssignated],
  variousMateriels: Seq[VariousMaterielAssignated],
  powerSupplies: Seq[PowerSupplyAssignated],
  equipments: Seq[EquipmentAssignated]
)

object MaterielCampaign {
  /**
   * Implicit, so any Play JSON call needing a Format[MaterielCampaign] finds it; JSON keys follow
   * the case class field names.
   */
  implicit val materielCampaignFormat: Format[MaterielCampaign] = Jsonx.formatCaseClass[MaterielCampaign]
  /**
   * Not implicit, so it must be passed explicitly; it reads only the top-level integer "id", e.g.
   * {"id": 5} yields 5, and gives a JsError if the key is missing or not a number.
   */
  val materielCampaignIdRead: Reads[Int] = (JsPath \ "id").read[Int]
}
