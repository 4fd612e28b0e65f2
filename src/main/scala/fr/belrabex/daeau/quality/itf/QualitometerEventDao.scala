/*
 * Declares access to qualitometer events: listing all events or those of given Int ids as output
 * records, finding events of one station, and insert, update and delete. Insert returns a Double,
 * while update returns nothing. Guice defaults to the Anorm implementation named in the
 * annotation.
 */
package fr.belrabex.daeau.quality.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualitometerEventDao
import fr.belrabex.daeau.quality.domain.input.QualitometerEventInput
import fr.belrabex.daeau.quality.domain.output.QualitometerEventOutput
import fr.belrabex.daeau.quality.model.QualitometerEvent

@ImplementedBy(classOf[AnormQualitometerEventDao])
trait QualitometerEventDao {
  def getAll(): Seq[QualitometerEventOutput]
  def getAllWithIds(ids: Seq[Int]): Seq[QualitometerEventOutput]
  def find(idStation: Double): Seq[QualitometerEvent]
  def find(idStation: Double, eventId: Double): Option[QualitometerEvent]
  def insert(qualitometerEventInput: QualitometerEventInput): Double
  def update(qualitometerEvent: QualitometerEvent): Unit
  def delete(idStation: Double, eventId: Double): Int
  /**
   * Takes the station id and the full event sequence at once. The WC variant runs on the caller's
   * implicit Connection.
   */
  def setQualitometerEvents(qualitoId: Double, events: Seq[QualitometerEvent]): Int
  def setQualitometerEventsWC(qualitoId: Double, events: Seq[QualitometerEvent])
                             (implicit c:Connection): Int
}
