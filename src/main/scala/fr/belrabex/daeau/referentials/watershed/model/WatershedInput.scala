/*
 * Parses watershed create and update payloads from JSON and turns them into `Watershed` values. An
 * update body is read as an id plus a nested input, and both parts are then passed to
 * `toWatershedInput`.
 */
package fr.belrabex.daeau.referentials.watershed.model

import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class WatershedInput(code: Option[String],
                          name: Option[String] = None,
                          area: Option[Double] = None,
                          comment: Option[String] = None,
                          parent: Option[String] = None,
                          startMonthLowWater: Option[Int] = None,
                          endMonthLowWater: Option[Int] = None)

object WatershedInput{
  implicit val readWatershed: Reads[WatershedInput] = Jsonx.formatCaseClass[WatershedInput]
  /**
   * Reads `{"id": <number>, "watershed": {...}}` into a `(Double, WatershedInput)` tuple, failing
   * if either key is absent.
   */
  implicit val readUpdateWatershed = (
      (__ \ "id").read[Double] and
      (__ \ "watershed").read[WatershedInput]
    ).tupled

  /**
   * Arguments are positional, so they must stay in `Watershed`'s field order.
   */
  def toWatershedInput(id: Double, watershedInput: WatershedInput): Watershed = {
    Watershed(id, watershedInput.code, watershedInput.name, watershedInput.area, watershedInput.comment,
      watershedInput.parent, watershedInput.startMonthLowWater, watershedInput.endMonthLowWater)
  }
}
