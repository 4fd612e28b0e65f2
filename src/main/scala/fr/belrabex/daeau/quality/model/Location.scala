/*
 * Immutable record pairing a station identifier with a projection and x/y coordinates.
 */
package fr.belrabex.daeau.quality.model

/**
 * As a case class, instances compare equal field by field.
 */
case class Location(stationId: Double, projection: Double, x: Double, y: Double)
