/*
 * Reads rows of mat_centrales_situations whose typesite is 7 and turns each into a
 * CentralSituation through CentralSituation.parser. Each method borrows a connection with
 * withConnection and runs one query. The connection is released when the block ends, so calls
 * share no state and may run in any order. The two assignment lookups also require codeetat=1 on
 * top of the site or id filter.
 */
package fr.belrabex.daeau.materiel.anorms.central.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation
import fr.belrabex.daeau.materiel.itf.central.assignment.CentralInstallationAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

import scala.language.postfixOps

class AnormCentralInstallationAssignmentDao @Inject() (implicit logUtil: LogUtil, database: Database)
  extends CentralInstallationAssignmentDao {

  override def getAll: Seq[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_centrales_situations where typesite = 7".as(CentralSituation.parser *)
    }
  }

  /**
   * singleOpt gives None when no row matches and throws when more than one does, for example two
   * rows with the same idcentrale and typesite 7.
   */
  override def get(id: Int): Option[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and typesite = 7""".as(CentralSituation.parser singleOpt)
    }
  }

  override def getInstallationAssignements(siteId: Int): Seq[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations where codesite = $siteId
                 and typesite = 7 and codeetat=1""".as(CentralSituation.parser *)
    }
  }

  override def getInstallationAssignement(id: Int, siteId: Int): Option[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and codesite = $siteId and typesite = 7 and codeetat=1""".as(CentralSituation.parser singleOpt)
    }
  }
}
