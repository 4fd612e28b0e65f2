/*
 * Same lookups as the hydrometry DAO, but over typesite 7 rows of mat_sim_situations, each parsed
 * with SimSituation.parser. Every method runs one query on a connection borrowed from the injected
 * Database. Only the site-scoped methods filter on codesite and codeetat = 1; getAll and get
 * return rows in any state.
 */
package fr.belrabex.daeau.materiel.anorms.sim.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.sim.SimSituation
import fr.belrabex.daeau.materiel.itf.sim.assignment.SimInstallationAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSimInstallationAssignmentDao @Inject() ()(implicit logUtil: LogUtil, database: Database)
    extends SimInstallationAssignmentDao {

  /**
   * The connection is released when the withConnection block ends, after .as has read every row,
   * so the returned Seq does not depend on an open connection.
   */
  override def getAll: Seq[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"SELECT * FROM mat_sim_situations where typesite = 7"
        .as(SimSituation.parser.*)
    }
  }

  override def get(id: Int): Option[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"""select * from mat_sim_situations where idsim = $id
                 and typesite = 7"""
        .as(SimSituation.parser.singleOpt)
    }
  }

  override def getInstallationAssignements(siteId: Int): Seq[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"""select * from mat_sim_situations where codesite = $siteId
                 and typesite = 7 and codeetat=1"""
        .as(SimSituation.parser.*)
    }
  }

  /**
   * An idsim attached to another site, or whose codeetat is not 1, gives None even though get(id)
   * would still find it.
   */
  override def getInstallationAssignement(id: Int, siteId: Int): Option[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"""select * from mat_sim_situations where idsim = $id
                 and codesite = $siteId and typesite = 7 and codeetat=1"""
        .as(SimSituation.parser.singleOpt)
    }
  }

}
