/*
 * Holds three optional fields, each defaulting to None, and supplies Play JSON formats for one
 * record and for a sequence of records.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.referentials.methode.model.MethodeCallInput
import play.api.libs.json.{Format, Reads}

case class ParametreChimique(SubstanceChimique: Option[SubstanceChimique] = None,
                             MethodeAnalyse: Option[Seq[MethodeCallInput]] = None,
                             ParChimiqueQuant: Option[ParChimiqueQuant] = None)

object ParametreChimique {
  /**
   * Jsonx builds a full Format, so this value both reads and writes one record.
   */
  implicit val writes: Format[ParametreChimique] = Jsonx.formatCaseClass[ParametreChimique]
  /**
   * The sequence reader applies the single-record format to each element.
   */
  implicit val reads: Reads[Seq[ParametreChimique]] = Reads.seq(ParametreChimique.writes)
}
