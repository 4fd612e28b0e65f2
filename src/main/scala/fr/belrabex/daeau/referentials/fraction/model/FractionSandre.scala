/*
 * Holds one fraction record in which only the code is required, together with the JSON format for
 * a single record and a reader for a JSON array of records.
 */
package fr.belrabex.daeau.referentials.fraction.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

case class FractionSandre(
  code: String,
  label: Option[String] = None,
  state: Option[String] = None,
  creationDate: Option[DateTime] = None,
  updateDate: Option[DateTime] = None,
  author: Option[String] = None,
  comment: Option[String] = None,
  internationalName: Option[String] = None,
  natureFractionCode: Option[String] = None,
  supportCode: Option[String] = None,
  actif: Option[String] = None,
  jobExecutionId: Option[Long] = None
)

object FractionSandre {
  /**
   * Derived by Jsonx from the twelve case-class fields.
   */
  implicit val fractionFormat: Format[FractionSandre] = Jsonx.formatCaseClass[FractionSandre]
  /**
   * Not implicit, so callers must pass it explicitly; it reads each element with fractionFormat.
   */
  val fractionReads: Reads[Seq[FractionSandre]] = Reads.seq[FractionSandre]
}
