/*
 * Models a unit record with a required code and optional fields, deriving its JSON format and a
 * reader for arrays of such records.
 */
package fr.belrabex.daeau.referentials.unit.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.{Format, Reads}

case class UnitSandre(code: String,
                      label: Option[String],
                      symbol: Option[String],
                      state: Option[String],
                      creationDate: Option[DateTime],
                      updateDate: Option[DateTime],
                      author: Option[String],
                      comment: Option[String],
                      reference: Option[String],
                      internationalName: Option[String])

object UnitSandre {
  implicit val unitFormat: Format[UnitSandre] = Jsonx.formatCaseClass[UnitSandre]
  /**
   * Not implicit, so callers pass it explicitly; one element that fails unitFormat fails the whole
   * array.
   */
  val unitReads: Reads[Seq[UnitSandre]] = Reads.seq[UnitSandre](unitFormat)
}
