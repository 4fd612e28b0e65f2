/*
 * Reads rows of mat_equipements_situations whose typesite is 1 through Anorm. Every method runs
 * one query inside its own withConnection block and turns rows into EquipmentSituation values with
 * its parser. getAll and get ignore codeetat, while the two site-scoped queries also require a
 * matching codesite and codeetat 1.
 */
package fr.belrabex.daeau.materiel.anorms.equipment.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.belrabex.daeau.materiel.itf.equipment.assignment.EquipmentPiezometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormEquipmentPiezometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends EquipmentPiezometerAssignmentDao {

  override def getAll: Seq[EquipmentSituation] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM mat_equipements_situations where typesite = 1""".as(EquipmentSituation.parser.*)
    }
  }

  override def get(id: Int): Option[EquipmentSituation] = {
    // The result is None when no row matches, and singleOpt throws if more than one typesite 1 row
    // carries this idequipement.
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and typesite = 1""".as(EquipmentSituation.parser.singleOpt)
    }
  }

  override def getPiezometerAssignements(siteId: Int): Seq[EquipmentSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where codesite = $siteId
                 and typesite = 1 and codeetat=1""".as(EquipmentSituation.parser.*)
    }
  }

  override def getPiezometerAssignement(id: Int, siteId: Int): Option[EquipmentSituation] = {
    // A row whose codeetat is anything other than 1 yields None here, even though get would still
    // return it.
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and codesite = $siteId and typesite = 1 and codeetat=1""".as(EquipmentSituation.parser.singleOpt)
    }
  }
}
