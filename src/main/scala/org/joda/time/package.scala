package org.joda

import play.api.libs.json.{Reads, Writes}

/**
 * Puts the project's Joda-Time JSON formats in the implicit scope of org.joda.time.DateTime, so
 * that every file finds them from play.api.libs.json._ alone.
 */
package object time {
  implicit val dateTimeReads: Reads[DateTime] = fr.belrabex.daeau.commons.Formats.dateTimeReads
  implicit val dateTimeWrites: Writes[DateTime] = fr.belrabex.daeau.commons.Formats.dateTimeWrites
}
