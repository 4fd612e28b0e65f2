/*
 * Holds a network id with optional start and end dates, and an implicit JSON format for reading
 * and writing it.
 */
package fr.belrabex.daeau.quality.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime

case class QualitometerNetworkLinkInput(
    idNetwork : Double,
    startDate: Option[DateTime],
    endDate: Option[DateTime]
)

object QualitometerNetworkLinkInput {
  /**
   * Derived from the constructor fields, so renaming a field changes its JSON key.
   */
  implicit val qualitometerNetworkLinkFormat = Jsonx.formatCaseClass[QualitometerNetworkLinkInput]
}
