package fr.belrabex.daeau.piezometry.domain

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.belrabex.daeau.piezometry.model.PiezometryEvent

import scala.language.implicitConversions

/**
 * A row of evenements as PiezometerEventDao writes it: the event's fields (read through the
 * conversion below, e.g. event.code) plus the transmission comment and the job that wrote it.
 */
case class PiezometerEvent(event: PiezometryEvent, commentairetransmission: Option[String] = None,
                           jobexecutionid: Option[Long] = None)

object PiezometerEvent {
  implicit def toPiezometryEvent(e: PiezometerEvent): PiezometryEvent = e.event

  val parser: RowParser[PiezometerEvent] =
    PiezometryEvent.parser ~ get[Option[String]]("commentairetransmission") ~ get[Option[Long]]("jobexecutionid") map {
      case event ~ comment ~ jobId => PiezometerEvent(event, comment, jobId)
    }
}
