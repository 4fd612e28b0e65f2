/*
 * Reads telecom situation rows from mat_telecom_situations, keeping only rows whose typesite is 2,
 * and maps each one through TelecomSituation.parser. Each method borrows its own connection from
 * the injected Database for the length of one query. The assignment lookups also filter by
 * codesite, and keep only rows whose codeetat is 1.
 */
package fr.belrabex.daeau.materiel.anorms.telecom.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation
import fr.belrabex.daeau.materiel.itf.telecom.assignment.TelecomPluviometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormTelecomPluviometerAssignmentDao @Inject()()(implicit logUtil: LogUtil,
                                           database: Database)
  extends TelecomPluviometerAssignmentDao {

  override def getAll: Seq[TelecomSituation] = database.withConnection { implicit connection =>
    SQL"""SELECT * FROM mat_telecom_situations where typesite = 2""".as(TelecomSituation.parser.*)
  }

  /**
   * singleOpt gives None when no row matches and fails when more than one row matches.
   */
  override def get(id: Int): Option[TelecomSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_telecom_situations
                 where idtelecom = $id and typesite = 2""".as(TelecomSituation.parser.singleOpt)
  }

  /**
   * The Anorm SQL interpolator binds siteId as a statement parameter, not as spliced text, so an
   * unknown site gives an empty Seq.
   */
  override def getPluviometerAssignements(siteId: Int): Seq[TelecomSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_telecom_situations where codesite = $siteId
                 and typesite = 2 and codeetat=1""".as(TelecomSituation.parser.*)
  }

  /**
   * The row must match both id and siteId, and its codeetat must be 1, or the result is None.
   */
  override def getPluviometerAssignement(id: Int, siteId: Int): Option[TelecomSituation] = database.withConnection { implicit connection =>
    SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and codesite = $siteId and typesite = 2 and codeetat=1""".as(TelecomSituation.parser.singleOpt)
  }
}
