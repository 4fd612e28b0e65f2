/*
 * Holds the optional fields of a driving-mode request, decodes it from JSON either alone or nested
 * under "modeConduite" beside an "id" or "user" field, and builds a ModesConduites once an id is
 * supplied.
 */
package fr.belrabex.daeau.referentials.drivingMode.model

import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, Reads, __}

case class ModesConduitesInput(parent: Option[Int] = None, name: Option[String] = None, referentiel: Option[Boolean] = None,
                               usermaj: Option[String] =  None)

object ModesConduitesInput {
  implicit val writeModeConduiteInput: Format[ModesConduitesInput] = Jsonx.formatCaseClass[ModesConduitesInput]
  implicit val readModeConduite: Reads[ModesConduitesInput] = Jsonx.formatCaseClass[ModesConduitesInput]
  /**
   * Reads {"id": 3, "modeConduite": {...}} as (3, input); a missing or non-integer id fails the
   * whole read.
   */
  implicit val readUpdateModeConduite: Reads[(Int, ModesConduitesInput)] = ((__ \ "id").read[Int] and
    (__ \ "modeConduite").read[ModesConduitesInput](writeModeConduiteInput)).tupled
  implicit val readUserAndModeConduite: Reads[(String, ModesConduitesInput)] = ((__ \ "user").read[String] and
    (__ \ "modeConduite").read[ModesConduitesInput](writeModeConduiteInput)).tupled

  /**
   * Copies each field unchanged, so absent fields stay None.
   */
  def toModeConduite(id: Int, modeConduiteInput: ModesConduitesInput): ModesConduites =
    ModesConduites(id, modeConduiteInput.parent, modeConduiteInput.name, modeConduiteInput.referentiel,
      modeConduiteInput.usermaj)
}
