/*
 * Models a chain binding with optional endpoint nodes and indexes, plus its derived Play JSON
 * format.
 */
package fr.belrabex.daeau.iaeau.model

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class IAEauBindingOutputs(chainId: Int, fromNode: Option[Int], idIO: Int, toNode: Option[Int],
                              inputIndex: Option[Int], outputIndex: Option[Int])
object IAEauBindingOutputs {
  /**
   * Being implicit in the companion, this format is found automatically wherever JSON conversion
   * is requested.
   */
  implicit val format: Format[IAEauBindingOutputs] = Jsonx.formatCaseClass[IAEauBindingOutputs]
}
