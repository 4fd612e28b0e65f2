/*
 * Holds one piezometry measurement as an immutable case class, with separate Joda date and hour
 * values and integer-coded attributes.
 */
package fr.belrabex.daeau.job.model

import org.joda.time.DateTime

/**
 * Callers must supply date, hour, value and dataType, though value may be None; every other field
 * defaults to None when omitted.
 */
case class PiezometryData(date: DateTime,
                          hour: DateTime,
                          value: Option[Double],
                          dataType: Int,
                          status: Option[Int] = None,
                          qualification: Option[Int] = None,
                          obtainingMode: Option[Int] = None,
                          producer: Option[Int] = None,
                          validator: Option[Int] = None,
                          manager: Option[Int] = None,
                          nature: Option[String] = None,
                          initialPoint: Option[Int] = None,
                          measureCode: Option[Int] = None) {}
