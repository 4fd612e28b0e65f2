/*
 * Gathers the assigned materiel into a single value with one sequence per kind, and gives it a
 * Play JSON Format so it can be read from and written to a JSON object keyed by the field names.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.materiel.domain.model.central.CentralAssignated
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplyAssignated
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorAssignated
import fr.belrabex.daeau.materiel.domain.model.sim.SimAssignated
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionAssignated
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomAssignated
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMaterielAssignated
import play.api.libs.json.Format

/**
 * Each field lists one kind of assigned item; equipments use an output type that carries the
 * materiels attached to each equipment.
 */
case class MaterielsAssignatedOutput(
                          centrals: Seq[CentralAssignated],
                          sensors: Seq[SensorAssignated],
                          powerSupplies: Seq[PowerSupplyAssignated],
                          telecoms: Seq[TelecomAssignated],
                          sims: Seq[SimAssignated],
                          subscriptions: Seq[SubscriptionAssignated],
                          equipments: Seq[EquipmentAssignatedWithMaterielsOutput],
                          variousMateriels: Seq[VariousMaterielAssignated]
                        )

object MaterielsAssignatedOutput {
  /**
   * Jsonx derives reading and writing from the case class fields, so an implicit Format for each
   * field's element type must be in scope.
   */
  implicit val materielsOutputFormat: Format[MaterielsAssignatedOutput] = Jsonx.formatCaseClass[MaterielsAssignatedOutput]
}
