/*
 * Models a chemical substance with a required code and optional CAS and IUPAC names, plus its Play
 * JSON conversions.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import play.api.libs.json.Reads

case class SubstanceChimique(
  CdSubstanceChimique : String,
  CdCASSubstanceChimique : Option[String] = None,
  NomIUPACSubstanceChimique : Option[String] = None
)

object SubstanceChimique {
  implicit val writes = Jsonx.formatCaseClass[SubstanceChimique]
  /**
   * Lifts the element format into a reader for JSON arrays of substances, yielding a
   * Seq[SubstanceChimique].
   */
  implicit val reads = Reads.seq(writes)
}
