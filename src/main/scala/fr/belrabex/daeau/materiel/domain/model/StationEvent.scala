/*
 * Holds one station's details together with the data of one of its events in a single record, with
 * an implicit Play JSON format for reading and writing it.
 */
package fr.belrabex.daeau.materiel.domain.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only id, stationType and eventId are required; every other field is an Option.
 */
case class StationEvent (id: Double, code: Option[String], townCode: Option[String], designation: Option[String],
                         name: Option[String], creationDate: Option[DateTime], closeDate: Option[DateTime], x: Option[Double],
                         y: Option[Double], projection: Option[Double], altitude: Option[Double], stationType: Int,
                         eventId: Double, eventDate: Option[DateTime], eventHour: Option[DateTime],
                         eventComment: Option[String], eventSolution: Option[String], eventProblem: Option[String])

object StationEvent{
  /**
   * This Format both reads and writes JSON, and as a companion implicit it is found wherever a
   * StationEvent is converted.
   */
  implicit val stationWrites: Format[StationEvent] = Jsonx.formatCaseClass[StationEvent]
}
