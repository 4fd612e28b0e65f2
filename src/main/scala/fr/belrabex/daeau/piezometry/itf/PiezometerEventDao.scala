/*
 * Declares piezometer event storage, bound by Guice to AnormPiezometerEventDao. Several writes
 * come as a plain form and a WC form, where the WC form takes an implicit Connection.
 */
package fr.belrabex.daeau.piezometry.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.anorms.AnormPiezometerEventDao
import fr.belrabex.daeau.piezometry.domain.PiezometerEvent
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormPiezometerEventDao])
trait PiezometerEventDao {

  /**
   * Takes an optional jobExecutionId and returns a Double, whereas insert returns an Int. Keep the
   * two result types apart when chaining calls.
   */
  def insertEventLigth(code : Int, typ : String, dte : DateTime, event: String,
                       jobExecutionId: Option[Long]) : Double

  def insertEventLigthWC(code : Int, typ : String, dte : DateTime, event: String,
                       jobExecutionId: Option[Long])(implicit c : Connection) : Double

  def findEventsByType(typ : String) : Seq[PiezometerEvent]

  def insert(event : PiezometerEvent, user : String) : Int

  def insertWC(event : PiezometerEvent, user : String)(implicit c : Connection) : Int

  /**
   * Works on one piezoId over the start to end window and returns an Int.
   */
  def resetTechnicalEvents(piezoId : Int, start : DateTime, end : DateTime) : Int


}
