/*
 * Gathers eight kinds of materiel lists into one JSON-serialisable value, and provides a separate
 * reader that pulls an id and a date from an event object.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.materiel.domain.model.central.Central
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupply
import fr.belrabex.daeau.materiel.domain.model.sensor.Sensor
import fr.belrabex.daeau.materiel.domain.model.sim.Sim
import fr.belrabex.daeau.materiel.domain.model.subscription.Subscription
import fr.belrabex.daeau.materiel.domain.model.telecom.Telecom
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMateriel
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class MaterielsOutput (centrals: Seq[Central], sensors: Seq[Sensor], powerSupplies: Seq[PowerSupply],
                            telecoms: Seq[Telecom], sims: Seq[Sim], equipments: Seq[EquipmentWithMaterielsOutput],
                            variousMateriels: Seq[VariousMateriel], subscriptions: Seq[Subscription])

object MaterielsOutput {
  /**
   * Derived from the case class fields, so an implicit Format must be in scope for each element
   * type.
   */
  implicit val materielsOutputFormat: Format[MaterielsOutput] = Jsonx.formatCaseClass[MaterielsOutput]
  /**
   * Not implicit, so callers pass it explicitly; {"id": 3, "date": 42} reads as (3, 42L), and a
   * missing field fails the read.
   */
  val eventMaterielReads: Reads[(Int, Long)] = ((JsPath \ "id").read[Int] and
    (JsPath \ "date").read[Long]).tupled
}
