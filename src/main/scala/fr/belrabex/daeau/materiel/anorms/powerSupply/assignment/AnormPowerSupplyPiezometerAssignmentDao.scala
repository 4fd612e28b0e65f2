/*
 * Reads rows of mat_batteries_situations with typesite = 1 and turns each into a
 * PowerSupplySituation through its parser. Each call takes a connection from the injected
 * Database, runs one Anorm query with bound parameters and parses the rows while the connection is
 * still open. getAll and get return rows in any codeetat, whereas the assignment queries also
 * require codesite to match and codeetat = 1.
 */
package fr.belrabex.daeau.materiel.anorms.powerSupply.assignment

import javax.inject.Inject

import fr.belrabex.daeau.materiel.itf.powerSupply.assignment.PowerSupplyPiezometerAssignmentDao
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database
import anorm._

class AnormPowerSupplyPiezometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends PowerSupplyPiezometerAssignmentDao {

  /**
   * No matching rows give an empty Seq.
   */
  override def getAll: Seq[PowerSupplySituation] = {
    database.withConnection{ implicit connection =>
      SQL"""SELECT * FROM mat_batteries_situations where typesite = 1"""
        .as(PowerSupplySituation.parser.*)
    }
  }

  /**
   * singleOpt maps zero rows to None and throws on more than one typesite-1 row for this
   * idbatterie.
   */
  override def get(id : Int) : Option[PowerSupplySituation] = {
    database.withConnection { implicit connection =>
      SQL"""select * from mat_batteries_situations where idbatterie = $id and typesite = 1"""
        .as(PowerSupplySituation.parser.singleOpt)
    }
  }

  /**
   * Rows for this codesite with codeetat other than 1 are left out.
   */
  override def getPiezometerAssignements(siteId : Int) : Seq[PowerSupplySituation] = {
    database.withConnection { implicit connection =>
      SQL"""select * from mat_batteries_situations where codesite = $siteId and typesite = 1 and codeetat=1"""
        .as(PowerSupplySituation.parser.*)
    }
  }
  /**
   * Narrows getPiezometerAssignements to one idbatterie, so a battery still present in get can
   * give None here.
   */
  override def getPiezometerAssignement(id : Int, siteId : Int) : Option[PowerSupplySituation] = {
    database.withConnection { implicit connection =>
      SQL"""select * from mat_batteries_situations where idbatterie = $id and codesite = $siteId and typesite = 1 and codeetat=1"""
        .as(PowerSupplySituation.parser.singleOpt)
    }
  }
}
