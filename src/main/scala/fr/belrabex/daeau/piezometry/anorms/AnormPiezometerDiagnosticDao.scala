/*
 * Records one diagnostic action for a piezometer event as a new row in evt_interventions. It runs
 * on a connection the caller passes in, so the caller owns the transaction.
 */
package fr.belrabex.daeau.piezometry.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.Column._
import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.piezometry.domain.EventInterventionInput
import fr.belrabex.daeau.piezometry.itf.PiezometerDiagnosticDao
import play.api.db.Database

class AnormPiezometerDiagnosticDao @Inject()(implicit database: Database) extends PiezometerDiagnosticDao {

  override def createActions(intervention: EventInterventionInput)(implicit c: Connection): Unit = {
    // The next id is the highest idintervention plus one; coalesce turns an empty table's null max
    // into 0, so the first row gets 1.
    val nb: Double = SQL"select coalesce(max(idintervention),0) from evt_interventions".as(scalar[Double].single)(c) + 1

    SQL"""insert into evt_interventions (codepiezometre, numero, idintervention, codediagnostic, codesolution, valeur, idmateriel) values
       (${intervention.piezometerCode}, ${intervention.eventCode}, $nb , ${intervention.diagnosticCode}, ${intervention.solutionCode}, ${intervention.value}, ${intervention.materielId})
     """.executeInsert()
  }
}
