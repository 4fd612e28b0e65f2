/*
 * Queries typesite 1 rows of mat_sim_situations and turns each into a SimSituation with its
 * parser. Every method takes a connection from the injected Database, runs one select and gives
 * the connection back. getAll and get ignore codeetat, while the two site-scoped methods keep only
 * codeetat = 1 rows of the given codesite.
 */
package fr.belrabex.daeau.materiel.anorms.sim.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.sim.SimSituation
import fr.belrabex.daeau.materiel.itf.sim.assignment.SimPiezometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSimPiezometerAssignmentDao @Inject() ()(implicit logUtil: LogUtil, database: Database)
    extends SimPiezometerAssignmentDao {

  override def getAll: Seq[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"SELECT * FROM mat_sim_situations where typesite = 1"
        .as(SimSituation.parser.*)
    }
  }

  /**
   * Finds the row whatever its codeetat: for a row with idsim 5 and codeetat 2, get(5) returns it,
   * but getPiezometerAssignement(5, site) returns None.
   */
  override def get(id: Int): Option[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"""select * from mat_sim_situations where idsim = $id
                 and typesite = 1"""
        .as(SimSituation.parser.singleOpt)
    }
  }

  /**
   * Returns an empty Seq when the site has no typesite 1 rows with codeetat 1; the order of rows
   * is whatever the database returns, since there is no ORDER BY.
   */
  override def getPiezometerAssignements(siteId: Int): Seq[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"""select * from mat_sim_situations where codesite = $siteId
                 and typesite = 1 and codeetat=1"""
        .as(SimSituation.parser.*)
    }
  }

  /**
   * Requires codeetat = 1 as well as matching idsim and codesite. More than one match makes
   * singleOpt throw.
   */
  override def getPiezometerAssignement(id: Int, siteId: Int): Option[SimSituation] = {
    database.withConnection{ implicit c =>
      SQL"""select * from mat_sim_situations where idsim = $id
                 and codesite = $siteId and typesite = 1 and codeetat=1"""
        .as(SimSituation.parser.singleOpt)
    }
  }

}
