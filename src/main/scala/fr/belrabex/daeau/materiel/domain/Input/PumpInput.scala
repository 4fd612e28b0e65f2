/*
 * Holds an optional pump type and two optional flow values, with a Play JSON format for reading
 * and writing them.
 */
package fr.belrabex.daeau.materiel.domain.Input

case class PumpInput(pumpType: Option[Long],
                     maxFlow: Option[Double],
                     operatingFlow: Option[Double])

object PumpInput {
  import ai.x.play.json.Jsonx
  import play.api.libs.json.Format
  /**
   * Jsonx derives the format from the case class fields, so renaming a field changes its JSON key.
   */
  implicit val format: Format[PumpInput] = Jsonx.formatCaseClass[PumpInput]
}
