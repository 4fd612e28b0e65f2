/*
 * Declares a single write that records actions for an EventInterventionInput on the caller's
 * implicit Connection and returns Unit. Guice binds it to AnormPiezometerDiagnosticDao.
 */
package fr.belrabex.daeau.piezometry.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.anorms.AnormPiezometerDiagnosticDao
import fr.belrabex.daeau.piezometry.domain.EventInterventionInput

@ImplementedBy(classOf[AnormPiezometerDiagnosticDao])
trait PiezometerDiagnosticDao {
  def createActions(intervention : EventInterventionInput)(implicit c : Connection) : Unit

}
