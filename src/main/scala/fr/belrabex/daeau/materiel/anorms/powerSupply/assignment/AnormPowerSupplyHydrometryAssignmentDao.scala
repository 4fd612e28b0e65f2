/*
 * Reads rows of mat_batteries_situations with typesite = 4 and maps each row through
 * PowerSupplySituation.parser. Each method borrows a connection from the injected Database, runs
 * one Anorm query and parses the rows before the connection is released. getAll and get ignore
 * codeetat, while the two assignment methods also match codesite and require codeetat = 1.
 */
package fr.belrabex.daeau.materiel.anorms.powerSupply.assignment

import javax.inject.Inject

import fr.belrabex.daeau.materiel.itf.powerSupply.assignment.PowerSupplyHydrometryAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database
import anorm._

class AnormPowerSupplyHydrometryAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends PowerSupplyHydrometryAssignmentDao {

  /**
   * Returns an empty Seq when no row has typesite 4.
   */
  override def getAll: Seq[PowerSupplySituation] = {
    database.withConnection{ implicit connection =>
      SQL"""SELECT * FROM mat_batteries_situations where typesite = 4"""
        .as(PowerSupplySituation.parser.*)
    }
  }

  /**
   * singleOpt gives None when nothing matches, and throws if several typesite-4 rows share this
   * idbatterie.
   */
  override def get(id : Int) : Option[PowerSupplySituation] = {
    database.withConnection { implicit connection =>
      SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and typesite = 4"""
        .as(PowerSupplySituation.parser.singleOpt)
    }
  }

  override def getHydrometryAssignements(siteId : Int) : Seq[PowerSupplySituation] = {
    database.withConnection { implicit connection =>
      // $siteId is sent as a bound JDBC parameter, not spliced into the SQL text.
      SQL"""select * from mat_batteries_situations
                 where codesite = $siteId and typesite = 4 and codeetat=1"""
        .as(PowerSupplySituation.parser.*)
    }
  }
  /**
   * A battery whose row has codeetat other than 1 yields None here, even though get still finds
   * it.
   */
  override def getHydrometryAssignement(id : Int, siteId : Int) : Option[PowerSupplySituation] = {
    database.withConnection { implicit connection =>
      SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and codesite = $siteId and typesite = 4 and codeetat=1"""
        .as(PowerSupplySituation.parser.singleOpt)
    }
  }
}
