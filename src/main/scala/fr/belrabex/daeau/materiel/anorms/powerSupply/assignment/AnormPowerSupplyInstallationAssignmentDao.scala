/*
 * Reads rows of mat_batteries_situations with typesite = 7 and parses them with
 * PowerSupplySituation.parser. Each method opens a connection through the injected Database, runs
 * one interpolated Anorm query and finishes parsing inside withConnection, because the connection
 * is closed once the block ends. get and getAll filter only on typesite (and idbatterie), whereas
 * the assignment lookups add codesite and codeetat = 1.
 */
package fr.belrabex.daeau.materiel.anorms.powerSupply.assignment

import javax.inject.Inject

import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.belrabex.daeau.materiel.itf.powerSupply.assignment.PowerSupplyInstallationAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database
import anorm._

class AnormPowerSupplyInstallationAssignmentDao  @Inject()(implicit logUtil: LogUtil, database: Database)
  extends PowerSupplyInstallationAssignmentDao {

  /**
   * An empty table slice yields an empty Seq, not an error.
   */
  override def getAll: Seq[PowerSupplySituation] = {
    database.withConnection{ implicit connection =>
      SQL"""SELECT * FROM mat_batteries_situations where typesite = 7"""
        .as(PowerSupplySituation.parser.*)
    }
  }

  /**
   * None when no typesite-7 row has this idbatterie; more than one match makes singleOpt throw.
   */
  override def get(id : Int) : Option[PowerSupplySituation] = {
    database.withConnection { implicit connection =>
      SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and typesite = 7"""
        .as(PowerSupplySituation.parser.singleOpt)
    }
  }

  override def getInstallationAssignements(siteId : Int) : Seq[PowerSupplySituation] = {
    database.withConnection { implicit connection =>
      // Interpolated values become bound parameters, so siteId is never parsed as SQL.
      SQL"""select * from mat_batteries_situations where codesite = $siteId
                 and typesite = 7 and codeetat=1"""
        .as(PowerSupplySituation.parser.*)
    }
  }
  /**
   * Same filter as getInstallationAssignements plus idbatterie, so this is None for a battery on
   * another site or with codeetat other than 1.
   */
  override def getInstallationAssignement(id : Int, siteId : Int) : Option[PowerSupplySituation] = {
    database.withConnection { implicit connection =>
      SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and codesite = $siteId and typesite = 7 and codeetat=1"""
        .as(PowerSupplySituation.parser.singleOpt)
    }
  }
}
