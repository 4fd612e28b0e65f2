/*
 * Reads rows of mat_centrales_situations limited to typesite = 3 and maps each one through
 * CentralSituation.parser. Every method borrows a connection from the injected Database only for
 * its single query. The two assignment lookups also keep only rows with codeetat = 1.
 */
package fr.belrabex.daeau.materiel.anorms.central.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation
import fr.belrabex.daeau.materiel.itf.central.assignment.CentralQualitometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormCentralQualitometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
    extends CentralQualitometerAssignmentDao {

  override def getAll: Seq[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM mat_centrales_situations where typesite = 3""".as(CentralSituation.parser.*)
    }
  }

  /**
   * Matches on idcentrale alone, so singleOpt gives None when nothing matches and fails if more
   * than one typesite 3 row shares that id.
   */
  override def get(id:Int) : Option[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and typesite = 3""".as(CentralSituation.parser.singleOpt)
    }
  }

  /**
   * Returns an empty Seq when the site has no matching active rows.
   */
  override def getQualitometerAssignements(siteId: Int): Seq[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations where codesite = $siteId
                 and typesite = 3 and codeetat=1""".as(CentralSituation.parser.*)
    }
  }

  /**
   * Only finds the row if the central is tied to this exact site.
   */
  override def getQualitometerAssignement(id: Int, siteId: Int): Option[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and codesite = $siteId and typesite = 3 and codeetat=1""".as(CentralSituation.parser.singleOpt)
    }
  }

}
