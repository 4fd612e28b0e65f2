/*
 * Reads power-supply situation rows from mat_batteries_situations, always filtered on typesite =
 * 2, and maps them with the parser imported from the PowerSupplySituation companion. Each call
 * borrows its own connection from the injected Database and releases it on return, so no state is
 * shared between calls.
 */
package fr.belrabex.daeau.materiel.anorms.powerSupply.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation._
import fr.belrabex.daeau.materiel.itf.powerSupply.assignment.PowerSupplyPluviometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormPowerSupplyPluviometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends PowerSupplyPluviometerAssignmentDao {

  override def getAll: Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_batteries_situations where typesite = 2".as(parser.*)
  }

  override def get(id:Int) : Option[PowerSupplySituation] = database.withConnection { implicit c =>
    // The interpolated $id is sent as a bind parameter, and singleOpt yields None when no row
    // matches but fails when several do.
    SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and typesite = 2""".as(parser.singleOpt)
  }

  override def getPluviometerAssignements(siteId:Int) : Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    // Unlike getAll and get, the site-scoped queries also require codeetat=1, so they can return
    // fewer rows.
    SQL"""select * from mat_batteries_situations where codesite = $siteId
                 and typesite = 2 and codeetat=1""".as(parser.*)
  }

  override def getPluviometerAssignement( id:Int, siteId:Int) : Option[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and codesite = $siteId and typesite = 2 and codeetat=1""".as(parser.singleOpt)
  }

}
