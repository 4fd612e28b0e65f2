/*
 * Reads rows of mat_centrales_situations limited to typesite 4, using Anorm over the injected Play
 * database. Each method borrows its own connection for a single query and maps rows through
 * CentralSituation.parser. The two site-scoped lookups also keep only rows with codeetat=1.
 */
package fr.belrabex.daeau.materiel.anorms.central.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation
import fr.belrabex.daeau.materiel.itf.central.assignment.CentralHydrometryAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormCentralHydrometryAssignmentDao @Inject()(implicit logUtil: LogUtil,
                                                    database: Database) extends CentralHydrometryAssignmentDao {

  /**
    * Gets the central hydrometry assignments
    *
    * @return the assigments
    */
  override def getAll: Seq[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_centrales_situations where typesite = 4".as(CentralSituation.parser.*)
    }
  }

  /**
    * Get the assignment by its ID
    *
    * @param id the id
    * @return the assignment found
    */
  override def get(id : Int): Option[CentralSituation] = {
    database.withConnection { implicit c =>
      // singleOpt gives None when no row matches and fails if more than one row matches the
      // central id.
      SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and typesite = 4""".as(CentralSituation.parser.singleOpt)
    }
  }

  /**
   * Filters on codesite rather than idcentrale, so one site can return several centrals' rows.
   */
  override def getHydrometryAssignements(siteId: Int): Seq[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations where codesite = $siteId
                 and typesite = 4 and codeetat=1""".as(CentralSituation.parser.*)
    }
  }

  override def getHydrometryAssignement(id : Int, siteId: Int): Option[CentralSituation] = {
    database.withConnection { implicit c =>
      // Anorm binds the interpolated ids as statement parameters, not as pasted SQL text.
      SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and typesite = 4 and codesite = $siteId and codeetat=1""".as(CentralSituation.parser.singleOpt)
    }
  }
}
