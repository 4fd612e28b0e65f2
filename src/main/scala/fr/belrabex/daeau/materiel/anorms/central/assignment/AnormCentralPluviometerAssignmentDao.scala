/*
 * Reads the typesite 2 rows of mat_centrales_situations and turns each into a CentralSituation
 * with CentralSituation.parser. Each method runs one query on a connection borrowed through
 * withConnection, which is released when the block ends, so calls are independent. The methods
 * keyed by site add codeetat=1, while getAll and get return rows whatever their codeetat.
 */
package fr.belrabex.daeau.materiel.anorms.central.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation
import fr.belrabex.daeau.materiel.itf.central.assignment.CentralPluviometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

import scala.language.postfixOps

class AnormCentralPluviometerAssignmentDao @Inject() (implicit logUtil: LogUtil, database: Database)
  extends CentralPluviometerAssignmentDao {

  override def getAll: Seq[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_centrales_situations where typesite = 2".as(CentralSituation.parser *)
    }
  }

  override def get(id: Int): Option[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations
                 where idcentrale = $id and typesite = 2""".as(CentralSituation.parser singleOpt)
    }
  }

  /**
   * Yields every matching row in the order the database returns it, since the query has no ORDER
   * BY. The result is empty rather than None when the site has no rows.
   */
  override def getPluviometerAssignements(siteId: Int): Seq[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations where codesite = $siteId
                 and typesite = 2 and codeetat=1""".as(CentralSituation.parser *)
    }
  }

  /**
   * A row whose idcentrale matches but whose codeetat is not 1 gives None here, even though
   * get(id) would return it.
   */
  override def getPluviometerAssignement(id: Int, siteId: Int): Option[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and codesite = $siteId and typesite = 2 and codeetat=1""".as(CentralSituation.parser singleOpt)
    }
  }
}
