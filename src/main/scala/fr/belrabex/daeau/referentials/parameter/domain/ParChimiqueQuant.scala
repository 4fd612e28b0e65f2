/*
 * Holds an optional UnitCallInput sequence under UniteReference, with a Play JSON Format for one
 * record and a Reads for a sequence.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.referentials.unit.model.UnitCallInput
import play.api.libs.json.{Format, Reads}

case class ParChimiqueQuant (
 UniteReference: Option[Seq[UnitCallInput]] = None
)

object ParChimiqueQuant {
  implicit val writes: Format[ParChimiqueQuant] = Jsonx.formatCaseClass[ParChimiqueQuant]
  /**
   * Reads.seq reuses the single-record Format, so a JSON array decodes element by element into
   * Seq[ParChimiqueQuant].
   */
  implicit val reads: Reads[Seq[ParChimiqueQuant]] = Reads.seq(writes)
}
