/*
 * Reads rows of mat_sim_situations with typesite = 3 through SimSituation.parser, using one
 * connection from the injected Database per call. get and getAll filter on typesite alone.
 * getQualitometerAssignements and getQualitometerAssignement also demand codesite = siteId and
 * codeetat = 1, so a row with another codeetat is visible through get but not through them.
 */
package fr.belrabex.daeau.materiel.anorms.sim.assignment

import anorm._
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.daeau.materiel.domain.model.sim.SimSituation
import fr.belrabex.daeau.materiel.itf.sim.assignment.SimQualitometerAssignmentDao
import play.api.db.Database
import javax.inject.Inject

class AnormSimQualitometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database) extends SimQualitometerAssignmentDao {
    override def getAll: Seq[SimSituation] = {
        database.withConnection { implicit connection =>
            SQL"""SELECT * FROM mat_sim_situations where typesite = 3""".as(SimSituation.parser.*)
        }
    }

    override def get(id: Int): Option[SimSituation] = {
        database.withConnection { implicit connection =>
            SQL"""select * from mat_sim_situations where idsim = $id
                 and typesite = 3""".as(SimSituation.parser.singleOpt)
        }
    }

    override def getQualitometerAssignements(siteId: Int): Seq[SimSituation] = {
        database.withConnection { implicit connection =>
            SQL"""select * from mat_sim_situations where codesite = $siteId
                 and typesite = 3 and codeetat=1""".as(SimSituation.parser.*)
        }
    }

    override def getQualitometerAssignement(id: Int, siteId: Int): Option[SimSituation] = {
        database.withConnection { implicit connection =>
            // Returns None when the idsim exists but belongs to another site or has a codeetat
            // other than 1. More than one matching row makes singleOpt fail instead of picking
            // one.
            SQL"""select * from mat_sim_situations where idsim = $id
                 and codesite = $siteId and typesite = 3 and codeetat=1""".as(SimSituation.parser.singleOpt)
        }
    }
}
