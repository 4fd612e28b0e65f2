/*
 * Reads and deletes rows of the evt_solutions table through Anorm, with each call borrowing its
 * own connection from the injected Play database.
 */
package fr.belrabex.daeau.evenements.evtSolutions.anorm

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.evenements.evtSolutions.itf.EvtSolutionsDao
import fr.belrabex.daeau.evenements.evtSolutions.model.EvtSolutions
import play.api.db.Database

class AnormEvtSolutionsDao @Inject() (implicit database: Database) extends EvtSolutionsDao {

  override def get(id: Int): Option[EvtSolutions] = database.withConnection { implicit c =>
    // The SQL interpolator binds id as a parameter, and singleOpt gives None when no row matches
    // but throws if several do.
    SQL"""SELECT * FROM evt_solutions where codesolution=$id """.as(EvtSolutions.parser.singleOpt)
  }

  override def delete(id: Int): Int = database.withConnection { implicit c =>
    // executeUpdate returns the count of deleted rows, so 0 means no row had that codesolution.
    SQL"DELETE FROM evt_solutions WHERE codesolution = $id  ".executeUpdate()
  }

  /**
   * Matches on regledegestion, so more than one row sharing a rule makes singleOpt throw.
   */
  override def getByRègle(regle: String): Option[EvtSolutions] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM evt_solutions where regledegestion=$regle """.as(EvtSolutions.parser.singleOpt)
  }

}
