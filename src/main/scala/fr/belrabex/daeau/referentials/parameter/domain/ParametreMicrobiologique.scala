/*
 * Holds two optional lists of method and unit call inputs, with Play JSON codecs for one object
 * and for a JSON array of them.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.referentials.methode.model.MethodeCallInput
import fr.belrabex.daeau.referentials.unit.model.UnitCallInput
import play.api.libs.json._

case class ParametreMicrobiologique(MethodeAnalyse:         Option[Seq[MethodeCallInput]]    = None       ,
                                       UniteReference:      Option[Seq[UnitCallInput]]   = None
                                      )

object ParametreMicrobiologique {
  /**
   * Jsonx derives a full Format from the case class fields, so this one value both reads and
   * writes a single object.
   */
  implicit val writes: Format[ParametreMicrobiologique] = Jsonx.formatCaseClass[ParametreMicrobiologique]
  /**
   * Reads a JSON array element by element through the Format above.
   */
  implicit val reads: Reads[Seq[ParametreMicrobiologique]] = Reads.seq[ParametreMicrobiologique](writes)
}
