/*
 * Holds the fields of an event on a materiel, every one optional, and provides the implicit Play
 * JSON Format used to read and write it.
 */
package fr.belrabex.daeau.materiel.domain.model.events.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

case class MaterielEventInput (
    materielType: Option[String],
    idMateriel: Option[Long],
    eventNumber: Option[Long],
    eventDate: Option[DateTime],
    idType: Option[Long],
    comment: Option[String],
    referent: Option[Long],
    updateLogin: Option[String],
    updateDate: Option[DateTime]
)

object MaterielEventInput {
  /**
   * Despite its name, this implicit is a full Format built by Jsonx, so it both parses and
   * serializes the case class.
   */
  implicit val writes: Format[MaterielEventInput] = Jsonx.formatCaseClass[MaterielEventInput]
}
