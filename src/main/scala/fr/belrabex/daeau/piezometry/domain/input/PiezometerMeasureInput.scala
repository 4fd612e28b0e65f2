package fr.belrabex.daeau.piezometry.domain.input

import org.joda.time.DateTime

/**
 * A row of a piezometer's max measures table (the columns PiezometerMeasure reads), keyed by its
 * creation date and hour; isNew = Some(true) inserts it, anything else updates it.
 */
case class PiezometerMeasureInput(creationDate: DateTime, hour: DateTime, isNew: Option[Boolean], value: Double,
                                  continuity: Option[Int], obtainingMode: Option[String], precision: Option[Double],
                                  validity: Option[String], qualification: Option[String], nature: Option[String])
