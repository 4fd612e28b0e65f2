/*
 * Holds one binding record (its id, a node id, a raw JSON object, its outputs and the ids of
 * following nodes) and converts it to and from JSON.
 */
package fr.belrabex.daeau.iaeau.model

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class IAEauBinding(id: Int,
                        aquanodeId: Int,
                        binding: play.api.libs.json.JsObject,
                        outputs: Seq[IAEauBindingOutputs],
                        nextNodes: Seq[Int])

object IAEauBinding{
  /**
   * The derived Format reads and writes each field under its own name, so IAEauBindingOutputs
   * needs an implicit Format in scope.
   */
  implicit val format: Format[IAEauBinding] = Jsonx.formatCaseClass[IAEauBinding]
}
