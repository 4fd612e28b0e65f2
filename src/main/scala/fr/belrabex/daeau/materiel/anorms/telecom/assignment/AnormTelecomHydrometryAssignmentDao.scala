/*
 * Reads rows of mat_telecom_situations restricted to typesite 4 and turns each into a
 * TelecomSituation through TelecomSituation.parser. Each method borrows a connection from the
 * injected Play Database for one query and releases it, so calls share no state. getAll and get
 * ignore codeetat, while the per-site lookups also require a matching codesite and codeetat equal
 * to 1.
 */
package fr.belrabex.daeau.materiel.anorms.telecom.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation
import fr.belrabex.daeau.materiel.itf.telecom.assignment.TelecomHydrometryAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormTelecomHydrometryAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends TelecomHydrometryAssignmentDao {
  override def getAll: Seq[TelecomSituation] = {
    database.withConnection{ implicit connection =>
      SQL"""SELECT * FROM mat_telecom_situations where typesite = 4""".as(TelecomSituation.parser.*)
    }
  }

  override def get(id: Int): Option[TelecomSituation] = {
    database.withConnection { implicit c =>
      // singleOpt gives None when no row matches and fails when several do; the interpolated $id
      // is bound as a query parameter.
      SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and typesite = 4""".as(TelecomSituation.parser.singleOpt)
    }
  }

  override def getHydrometryAssignements(siteId: Int): Seq[TelecomSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_telecom_situations where codesite = $siteId
                 and typesite = 4 and codeetat=1""".as(TelecomSituation.parser.*)
    }
  }

  override def getHydrometryAssignement(id: Int, siteId: Int): Option[TelecomSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and typesite = 4 and codesite = $siteId and codeetat=1""".as(TelecomSituation.parser.singleOpt)
    }
  }
}
