/*
 * Reads SIM situation rows of typesite 4 from mat_sim_situations and maps each through
 * SimSituation.parser. Each method borrows its own connection from the injected Database for one
 * query. getAll and get match every state, while the two site-scoped lookups also need a matching
 * codesite and codeetat = 1.
 */
package fr.belrabex.daeau.materiel.anorms.sim.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.sim.SimSituation
import fr.belrabex.daeau.materiel.itf.sim.assignment.SimHydrometryAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSimHydrometryAssignmentDao @Inject() ()(implicit logUtil: LogUtil, database: Database)
    extends SimHydrometryAssignmentDao {

  override def getAll: Seq[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"SELECT * FROM mat_sim_situations where typesite = 4"
        .as(SimSituation.parser.*)
    }
  }

  /**
   * singleOpt gives None when no typesite 4 row has this idsim and throws if several do; get(5) on
   * a row whose typesite is 7 returns None.
   */
  override def get(id: Int): Option[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"""select * from mat_sim_situations where idsim = $id
                 and typesite = 4"""
        .as(SimSituation.parser.singleOpt)
    }
  }

  /**
   * An unknown site gives an empty Seq; $siteId is bound as a query parameter by the SQL
   * interpolator, not pasted into the text.
   */
  override def getHydrometryAssignements(siteId: Int): Seq[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"""select * from mat_sim_situations where codesite = $siteId
                 and typesite = 4 and codeetat=1"""
        .as(SimSituation.parser.*)
    }
  }

  override def getHydrometryAssignement(id: Int, siteId: Int): Option[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"""select * from mat_sim_situations where idsim = $id
                 and typesite = 4 and codesite = $siteId and codeetat=1"""
        .as(SimSituation.parser.singleOpt)
    }
  }

}
