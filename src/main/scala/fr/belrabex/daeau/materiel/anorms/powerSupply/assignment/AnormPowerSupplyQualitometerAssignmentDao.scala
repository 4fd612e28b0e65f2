/*
 * Mirrors the pluviometer lookups on mat_batteries_situations but restricted to typesite = 3,
 * mapping rows through the PowerSupplySituation parser. Every method runs one query inside its own
 * database.withConnection block, so the connection never outlives the call and calls can happen in
 * any order.
 */
package fr.belrabex.daeau.materiel.anorms.powerSupply.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation._
import fr.belrabex.daeau.materiel.itf.powerSupply.assignment.PowerSupplyQualitometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormPowerSupplyQualitometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)  extends PowerSupplyQualitometerAssignmentDao {

  override def getAll: Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_batteries_situations where typesite = 3".as(parser.*)
  }

  override def get(id:Int) : Option[PowerSupplySituation] = database.withConnection { implicit c =>
    // The id value is bound as a query parameter, and singleOpt returns None for no row but throws
    // if more than one row matches.
    SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and typesite = 3""".as(parser.singleOpt)
  }

  override def getQualitometerAssignements(siteId:Int) : Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations where codesite = $siteId
                 and typesite = 3 and codeetat=1""".as(parser.*)
  }

  override def getQualitometerAssignement( id:Int, siteId:Int) : Option[PowerSupplySituation] = database.withConnection { implicit c =>
    // Both the battery id and the site code must match, plus codeetat=1, so the same id on another
    // site yields None.
    SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and codesite = $siteId and typesite = 3 and codeetat=1""".as(parser.singleOpt)
  }

}
