/*
 * Builds the event record for monitored equipment, either by copying a MonitoredMaterielOutput's
 * identity and site fields and adding optional event details, or by turning a LowPowerSupply into
 * a fixed power-supply entry.
 */
package fr.belrabex.daeau.materiel.domain.output

import fr.belrabex.daeau.materiel.domain.model.powerSupply.LowPowerSupply
import play.api.libs.json._

import ai.x.play.json.Jsonx

case class MonitoredMaterielEventOutput(
    idMateriel: Int,
    typeMateriel: String,
    idSite : Option[Int] = None,
    typeSite : Option[Int] = None,
    eventId: Option[Double] = None,
    eventComment: Option[String] = None,
    eventProblem: Option[String] = None
) {
}

object MonitoredMaterielEventOutput {

  /**
   * Jsonx derives this from the seven case-class fields, so renaming a field changes its JSON key.
   */
  implicit val format: Format[MonitoredMaterielEventOutput] = Jsonx.formatCaseClass[MonitoredMaterielEventOutput]

  def fromMonitoredMateriel(
      materiel : MonitoredMaterielOutput,
      eventId: Option[Double] = None,
      eventComment: Option[String] = None,
      eventProblem: Option[String] = None
  ) : MonitoredMaterielEventOutput = {
    MonitoredMaterielEventOutput(
      materiel.idMateriel, materiel.typeMateriel, materiel.idSite, materiel.typeSite,
      eventId, eventComment, eventProblem
    )
  }

  def fromLowPowerSupply(ps : LowPowerSupply): MonitoredMaterielEventOutput = {
    // The power-supply id fills idMateriel, and the site code fills idSite; the problem is
    // reported only through the fixed eventComment.
    MonitoredMaterielEventOutput(ps.powerSupplyId, "POWER_SUPPLY", Some(ps.siteCode), Some(ps.siteType), None, Some("POWER_SUPPLY_PROBLEM"), None)
  }

}
