/*
 * Reads and writes watermass-to-state links in lien_me_etats via Anorm on the injected Play
 * database, each method borrowing a connection for one statement. Reads join state definitions
 * from etats; writes touch only the link table and return affected row counts.
 */
package fr.belrabex.daeau.referentials.watermass.anorms

import anorm._
import fr.belrabex.daeau.referentials.watermass.itf.WatermassStateDao
import fr.belrabex.daeau.referentials.watermass.model.WatermassState
import javax.inject.Inject
import play.api.db.Database

class AnormWatermassStateDao @Inject() (implicit database: Database) extends WatermassStateDao {

  /**
   * The inner join on codeetat drops links whose state code is absent from etats, and no matching
   * rows give an empty Seq.
   */
  override def getStates(id: String): Seq[WatermassState] = database.withConnection { implicit c =>
    SQL"""SELECT
              a.code_me,
              a.type,
              a.codeetat,
              a.datedebut,
              a.valeur,
              a.commentaire,
              b.libelle,
              b.mnemonique,
              b.finalite,
              b.principal,
              b.commentaire commentaireetat,
              b.codeetatcalcule,
              b.ordreetat,
              b.isclasse
              from lien_me_etats a, etats b where a.codeetat = b.codeetat and a.code_me=$id""".as(WatermassState.parser.*)
  }

  /**
   * A None startDate binds as SQL null; interpolated values are bound as parameters, not spliced
   * into the SQL text.
   */
  override def create(state: WatermassState): Int = database.withConnection { implicit c =>
    SQL"""INSERT INTO lien_me_etats (
             code_me,
             type,
             codeetat,
             datedebut,
             valeur,
             commentaire) VALUES (
                ${state.watermass},
                ${state.watermassType},
                ${state.stateId},
                ${state.startDate.map(_.toDate)},
                ${state.value},
                ${state.comment}
             )""".executeUpdate()
  }

  /**
   * Only date, value and comment change; type is neither set nor matched, so all rows for this
   * watermass and state code are rewritten.
   */
  override def update(state: WatermassState): Int = database.withConnection { implicit c =>
    SQL""" UPDATE lien_me_etats SET
             datedebut=${state.startDate.map(_.toDate)},
             valeur=${state.value},
             commentaire=${state.comment}
           WHERE code_me=${state.watermass} AND codeetat=${state.stateId}
           """.executeUpdate()
  }

  /**
   * Returns 0 when no link matches.
   */
  override def delete(watermassId: String, stateId: Double): Int = database.withConnection { implicit c =>
    SQL"""DELETE from lien_me_etats WHERE code_me=$watermassId AND codeetat=$stateId""".executeUpdate()
  }

}
