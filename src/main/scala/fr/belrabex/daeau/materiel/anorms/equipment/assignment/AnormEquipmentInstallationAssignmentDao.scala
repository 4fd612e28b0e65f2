/*
 * Reads rows of mat_equipements_situations whose typesite is 7, in the same way as the other
 * assignment DAOs. Each call opens a connection for the duration of one query and maps rows with
 * EquipmentSituation.parser. Only the site-scoped methods add the codesite and codeetat 1
 * conditions, so get can return a row that getInstallationAssignement would not.
 */
package fr.belrabex.daeau.materiel.anorms.equipment.assignment

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.belrabex.daeau.materiel.itf.equipment.assignment.EquipmentInstallationAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormEquipmentInstallationAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends EquipmentInstallationAssignmentDao {

  override def getAll: Seq[EquipmentSituation] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM mat_equipements_situations where typesite = 7""".as(EquipmentSituation.parser.*)
    }
  }

  override def get(id: Int): Option[EquipmentSituation] = {
    // singleOpt gives None for no match and fails if the id appears in several typesite 7 rows.
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and typesite = 7""".as(EquipmentSituation.parser.singleOpt)
    }
  }

  override def getInstallationAssignements(siteId: Int): Seq[EquipmentSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where codesite = $siteId
                 and typesite = 7 and codeetat=1""".as(EquipmentSituation.parser.*)
    }
  }

  override def getInstallationAssignement(id: Int, siteId: Int): Option[EquipmentSituation] = {
    // The SQL interpolator binds both $id and $siteId as statement parameters, and a second
    // matching row makes singleOpt throw.
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and codesite = $siteId and typesite = 7 and codeetat=1""".as(EquipmentSituation.parser.singleOpt)
    }
  }
}
