/*
 * Holds one installation measurement with its date, optional hour, type and unit.
 */
package fr.belrabex.daeau.job.model

import org.joda.time.DateTime

case class InstallationData(date: DateTime,
                            hour: Option[DateTime],
                            value: Double,
                            dataType: Int,
                            unit: Int)
