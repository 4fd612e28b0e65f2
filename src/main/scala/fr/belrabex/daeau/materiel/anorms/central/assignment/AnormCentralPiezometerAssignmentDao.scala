/*
 * Reads the typesite 1 rows of mat_centrales_situations and maps each through
 * CentralSituation.parser into a CentralSituation. Every method opens and releases its own
 * connection inside withConnection, so no state is kept between calls. The site-based lookups also
 * require codeetat=1, which getAll and get do not check.
 */
package fr.belrabex.daeau.materiel.anorms.central.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation
import fr.belrabex.daeau.materiel.itf.central.assignment.CentralPiezometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

import scala.language.postfixOps

class AnormCentralPiezometerAssignmentDao @Inject() (implicit logUtil: LogUtil, database: Database)
  extends CentralPiezometerAssignmentDao {

  override def getAll: Seq[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_centrales_situations where typesite = 1".as(CentralSituation.parser *)
    }
  }

  override def get(id: Int): Option[CentralSituation] = {
    database.withConnection { implicit c =>
      SQL"select * from mat_centrales_situations where idcentrale = $id and typesite = 1"
        .as(CentralSituation.parser singleOpt)
    }
  }

  override def getPiezometerAssignements(siteId: Int): Seq[CentralSituation] = {
    database.withConnection { implicit c =>
      // The interpolator binds $siteId as a JDBC parameter rather than splicing it into the text.
      // The `*` parser returns an empty Seq when no row matches.
      SQL"select * from mat_centrales_situations where codesite = $siteId and typesite = 1 and codeetat=1"
        .as(CentralSituation.parser *)
    }
  }

  override def getPiezometerAssignement(id: Int, siteId: Int): Option[CentralSituation] = {
    database.withConnection { implicit c =>
      // Returns Some only if a single row matches both idcentrale and codesite with codeetat=1. A
      // matching id at another site gives None, and two matching rows make singleOpt throw.
      SQL"select * from mat_centrales_situations where idcentrale = $id and codesite = $siteId and typesite = 1 and codeetat=1"
        .as(CentralSituation.parser singleOpt)
    }
  }
}
