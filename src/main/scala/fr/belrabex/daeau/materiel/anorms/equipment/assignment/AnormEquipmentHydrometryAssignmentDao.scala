/*
 * Reads rows of mat_equipements_situations whose typesite is 4 through Anorm. Each method opens
 * its own connection with withConnection, which is released when the block returns, and maps rows
 * with EquipmentSituation.parser. getAll and get ignore codeetat, while the two site-scoped
 * queries also require a matching codesite and codeetat 1.
 */
package fr.belrabex.daeau.materiel.anorms.equipment.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.belrabex.daeau.materiel.itf.equipment.assignment.EquipmentHydrometryAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormEquipmentHydrometryAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends EquipmentHydrometryAssignmentDao {

  override def getAll: Seq[EquipmentSituation] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM mat_equipements_situations where typesite = 4""".as(EquipmentSituation.parser.*)
    }
  }

  override def get(id: Int): Option[EquipmentSituation] = {
    // singleOpt gives None when no row matches, and throws if more than one typesite 4 row has
    // this idequipement.
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and typesite = 4""".as(EquipmentSituation.parser.singleOpt)
    }
  }

  override def getHydrometryAssignements(siteId: Int): Seq[EquipmentSituation] = {
    // A site with no matching rows yields an empty Seq, not an error.
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where codesite = $siteId
                 and typesite = 4 and codeetat=1""".as(EquipmentSituation.parser.*)
    }
  }

  override def getHydrometryAssignement(id: Int, siteId: Int): Option[EquipmentSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and typesite = 4 and codesite = $siteId and codeetat=1""".as(EquipmentSituation.parser.singleOpt)
    }
  }
}
