/*
 * Bundles one assigned equipment with its linked central units (with channels), sensors, power
 * supplies, SIMs, telecom entries and various materiel, and supplies an implicit Play JSON Format
 * whose object keys match the field names.
 */
package fr.belrabex.daeau.materiel.domain.output

import fr.belrabex.daeau.materiel.domain.model.telecom.Telecom
import fr.belrabex.daeau.materiel.domain.model.central.CentralWithChannels
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentAssignated
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupply
import fr.belrabex.daeau.materiel.domain.model.sensor.Sensor
import fr.belrabex.daeau.materiel.domain.model.sim.Sim
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMateriel
import play.api.libs.json._
import ai.x.play.json.Jsonx

/**
 * An empty list is written as an empty JSON array, not left out.
 */
case class EquipmentAssignatedWithMaterielsOutput(equipment: EquipmentAssignated,
                                                  central: Seq[CentralWithChannels],
                                                  sensor: Seq[Sensor],
                                                  powerSupply: Seq[PowerSupply],
                                                  sim: Seq[Sim],
                                                  telecom: Seq[Telecom],
                                                  variousMateriel: Seq[VariousMateriel])

object EquipmentAssignatedWithMaterielsOutput {
  /**
   * Despite its name this is a full Format, so it also reads JSON; the macro needs an implicit
   * Format for every field type at compile time.
   */
  implicit val equipmentWithMaterielsOutputWrites: Format[EquipmentAssignatedWithMaterielsOutput] = Jsonx.formatCaseClassUseDefaults[EquipmentAssignatedWithMaterielsOutput]
}
