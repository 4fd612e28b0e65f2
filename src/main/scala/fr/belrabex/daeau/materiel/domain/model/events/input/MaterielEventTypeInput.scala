/*
 * Carries the input data for a materiel event type (an optional reference code, a required name,
 * and optional update login and date), with an implicit JSON format.
 */
package fr.belrabex.daeau.materiel.domain.model.events.input

import org.joda.time.DateTime
import ai.x.play.json.Jsonx

case class MaterielEventTypeInput (
                                  referenceCode: Option[Long],
                                  name: String,
                                  updateLogin: Option[String],
                                  updateDate: Option[DateTime]
                                )

object MaterielEventTypeInput {
  /**
   * Derived from the case class fields by play-json-extensions, so renaming or adding a field
   * changes the JSON keys that are read and written.
   */
  implicit val writes = Jsonx.formatCaseClass[MaterielEventTypeInput]
}
