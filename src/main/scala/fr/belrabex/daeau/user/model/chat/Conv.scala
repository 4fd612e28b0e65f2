/*
 * Pairs a login string with a dest string, and converts the pair to and from Play JSON.
 */
package fr.belrabex.daeau.user.model.chat

import ai.x.play.json.Jsonx

case class Conv(login : String, dest : String)

object Conv {
  /**
   * The format is derived by a macro and uses the field names login and dest as JSON keys.
   */
  implicit val format = Jsonx.formatCaseClass[Conv]
}
