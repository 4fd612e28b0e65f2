/*
 * Reads rows of mat_sim_situations restricted to typesite = 2 and maps each one through
 * SimSituation.parser. Every method borrows its own connection from the injected Database for a
 * single query. The site-scoped lookups also require a matching codesite and codeetat = 1, while
 * getAll and get ignore both columns.
 */
package fr.belrabex.daeau.materiel.anorms.sim.assignment

import anorm._
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.daeau.materiel.domain.model.sim.SimSituation
import fr.belrabex.daeau.materiel.itf.sim.assignment.SimPluviometerAssignmentDao
import play.api.db.Database
import javax.inject.Inject

class AnormSimPluviometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database) extends SimPluviometerAssignmentDao {
    override def getAll: Seq[SimSituation] = {
        database.withConnection { implicit connection =>
            SQL"""SELECT * FROM mat_sim_situations where typesite = 2""".as(SimSituation.parser.*)
        }
    }

    override def get(id: Int): Option[SimSituation] = {
        database.withConnection { implicit connection =>
            // singleOpt yields None when no row matches, and fails if more than one row has this
            // idsim with typesite 2. The interpolated $id is bound as a statement parameter.
            SQL"""select * from mat_sim_situations
                 where idsim = $id and typesite = 2""".as(SimSituation.parser.singleOpt)
        }
    }

    override def getPluviometerAssignements(siteId: Int): Seq[SimSituation] = {
        database.withConnection { implicit connection =>
            SQL"""select * from mat_sim_situations where codesite = $siteId
                 and typesite = 2 and codeetat=1""".as(SimSituation.parser.*)
        }
    }

    override def getPluviometerAssignement(id: Int, siteId: Int): Option[SimSituation] = {
        database.withConnection { implicit connection =>
            SQL"""select * from mat_sim_situations where idsim = $id
                 and codesite = $siteId and typesite = 2 and codeetat=1""".as(SimSituation.parser.singleOpt)
        }
    }
}
