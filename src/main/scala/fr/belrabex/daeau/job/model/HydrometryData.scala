/*
 * Holds one hydrometry value, possibly absent, with its date, hour and type.
 */
package fr.belrabex.daeau.job.model

import org.joda.time.DateTime

case class HydrometryData(date: DateTime,
                          hour: DateTime,
                          value: Option[Double],
                          dataType: Int)
