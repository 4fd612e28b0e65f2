/*
 * Holds an id, column descriptions and value rows, with Play JSON formats built by Jsonx.
 */
package fr.belrabex.daeau.iaeau.model

import ai.x.play.json.Jsonx
import play.api.libs.json.{Format, Reads}

case class IAEauResult(id: Int,
                       dataColumns: Seq[DataColumn],
                       data: Seq[Seq[IAVal]])

object IAEauResult {
  implicit val format: Format[IAEauResult] = Jsonx.formatCaseClass[IAEauResult]

  /**
   * Reads a JSON array by applying format to each element.
   */
  implicit val seqRead: Reads[Seq[IAEauResult]] = Reads.seq[IAEauResult](format)
}
