/*
 * Bundles one equipment with the sequences of materials attached to it, and derives a Play JSON
 * Format that both writes and reads the bundle; keeping the Format in the companion object lets
 * implicit search find it without an import.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.materiel.domain.model.central.CentralWithChannels
import fr.belrabex.daeau.materiel.domain.model.equipment.Equipment
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupply
import fr.belrabex.daeau.materiel.domain.model.sensor.Sensor
import fr.belrabex.daeau.materiel.domain.model.sim.Sim
import fr.belrabex.daeau.materiel.domain.model.telecom.Telecom
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMateriel
import play.api.libs.json.Format

/**
 * Each material sequence may be empty, and the JSON keys follow these field names.
 */
case class EquipmentWithMaterielsOutput(equipment: Equipment,
                                        central: Seq[CentralWithChannels],
                                        sensor: Seq[Sensor],
                                        powerSupply: Seq[PowerSupply],
                                        sim: Seq[Sim],
                                        telecom: Seq[Telecom],
                                        variousMateriel: Seq[VariousMateriel]
                                       )

object EquipmentWithMaterielsOutput {
  /**
   * The macro derives this from the case class fields, so each field's type needs its own implicit
   * Format in scope when this compiles.
   */
  implicit val equipmentWithMaterielsOutputWrites: Format[EquipmentWithMaterielsOutput] = Jsonx.formatCaseClass[EquipmentWithMaterielsOutput]
}
