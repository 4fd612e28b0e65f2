/*
 * Holds one piezometer sample from JSON, with day fields set to midnight on construction, plus
 * readers for a sample and for an id with its samples.
 */
package fr.belrabex.daeau.piezometry.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, Reads, __}

case class PiezometerSampleInput (
  var sampleDate: DateTime,
  var sampleHour: DateTime,
  var initialSampleDate: Option[DateTime],
  var initialSampleHour: Option[DateTime],
  isNew: Option[Boolean],
  value: Double,
  usage: Option[String],
  sampler: Option[Double]
) {
  // Dates are truncated to midnight; hours are kept as given
  sampleDate = sampleDate.withHourOfDay(0)
    .withMinuteOfHour(0)
    .withSecondOfMinute(0)
    .withMillisOfSecond(0)
  // A missing initial date stays None; one at 14:35 becomes 00:00 that day.
  initialSampleDate = initialSampleDate.map(d => d
    .withHourOfDay(0)
    .withMinuteOfHour(0)
    .withSecondOfMinute(0)
    .withMillisOfSecond(0))
}

object PiezometerSampleInput {
  implicit val piezometerSampleMeasureFormat: Format[PiezometerSampleInput] = Jsonx.formatCaseClass[PiezometerSampleInput]
  /**
   * Not implicit, so callers pass it explicitly; each element uses the format above.
   */
  val piezometerSampleMeasureInputRead: Reads[(Int, Seq[PiezometerSampleInput])] =
    ((__ \ "id").read[Int] and (__ \ "measures").read[Seq[PiezometerSampleInput]]).tupled
}
