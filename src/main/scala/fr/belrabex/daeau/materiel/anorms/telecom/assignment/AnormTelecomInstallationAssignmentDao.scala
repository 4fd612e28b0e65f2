/*
 * Same lookups as the hydrometry variant, but on mat_telecom_situations rows with typesite 7, each
 * mapped by TelecomSituation.parser. Every call opens and releases its own connection from the
 * injected Database. Only the site-based queries add codesite and codeetat = 1 filters.
 */
package fr.belrabex.daeau.materiel.anorms.telecom.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation
import fr.belrabex.daeau.materiel.itf.telecom.assignment.TelecomInstallationAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormTelecomInstallationAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends TelecomInstallationAssignmentDao {
  override def getAll: Seq[TelecomSituation] = {
    database.withConnection{ implicit connection =>
      SQL"""SELECT * FROM mat_telecom_situations where typesite = 7""".as(TelecomSituation.parser.*)
    }
  }

  override def get(id: Int): Option[TelecomSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and typesite = 7""".as(TelecomSituation.parser.singleOpt)
    }
  }

  /**
   * With no ORDER BY the rows come back in no guaranteed order; a site with no matching row yields
   * an empty sequence rather than an error.
   */
  override def getInstallationAssignements(siteId: Int): Seq[TelecomSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_telecom_situations where codesite = $siteId
                 and typesite = 7 and codeetat=1""".as(TelecomSituation.parser.*)
    }
  }

  override def getInstallationAssignement(id: Int, siteId: Int): Option[TelecomSituation] = {
    database.withConnection { implicit c =>
      // An id that exists under another site or with another codeetat gives None here, although
      // get would still find it.
      SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and codesite = $siteId and typesite = 7 and codeetat=1""".as(TelecomSituation.parser.singleOpt)
    }
  }
}
