package fr.belrabex.daeau.commons

import org.joda.time.DateTime
import play.api.libs.json.{JodaReads, JodaWrites, Reads, Writes}

/**
 * Joda-Time JSON formats: a DateTime is written as epoch milliseconds and read from a number or
 * ISO text.
 */
object Formats {
  implicit val dateTimeReads: Reads[DateTime] = JodaReads.DefaultJodaDateTimeReads
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
}
