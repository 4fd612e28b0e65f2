/*
 * Serves TelecomSituation rows of mat_telecom_situations with typesite 1, parsed by
 * TelecomSituation.parser. Each query runs inside its own withConnection block, so nothing is
 * cached between calls. getAll and get match on typesite alone, while the two site lookups also
 * demand codesite equal to the given site and codeetat equal to 1.
 */
package fr.belrabex.daeau.materiel.anorms.telecom.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation
import fr.belrabex.daeau.materiel.itf.telecom.assignment.TelecomPiezometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormTelecomPiezometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends TelecomPiezometerAssignmentDao {

  override def getAll: Seq[TelecomSituation] = {
    database.withConnection{ implicit connection =>
      SQL"""SELECT * FROM mat_telecom_situations where typesite = 1""".as(TelecomSituation.parser.*)
    }
  }

  override def get(id: Int): Option[TelecomSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and typesite = 1""".as(TelecomSituation.parser.singleOpt)
    }
  }

  override def getPiezometerAssignements(siteId: Int): Seq[TelecomSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_telecom_situations where codesite = $siteId
                 and typesite = 1 and codeetat=1""".as(TelecomSituation.parser.*)
    }
  }

  override def getPiezometerAssignement(id: Int, siteId: Int): Option[TelecomSituation] = {
    database.withConnection { implicit c =>
      // Combines every filter, so it returns at most the one row matching id, site, typesite and
      // codeetat; more than one match makes singleOpt fail.
      SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and codesite = $siteId and typesite = 1 and codeetat=1""".as(TelecomSituation.parser.singleOpt)
    }
  }
}
