package fr.belrabex.daeau.materiel.anorms.equipment.assignment

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.belrabex.daeau.materiel.itf.equipment.assignment.EquipmentQualitometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

class AnormEquipmentQualitometerAssignmentDao @Inject() (implicit logUtil : LogUtil, database : Database)
  extends EquipmentQualitometerAssignmentDao {

  /**
 *
 * @return the list of current and old assignment of equipment
   *         linked to a qualitometer site
   */
  override def getAll: Seq[EquipmentSituation] = database.withConnection { implicit  c : Connection =>
    // typesite 3 selects the qualitometer rows of the shared situation table. Parsing finishes
    // before the connection is released.
    SQL"""SELECT * FROM mat_equipements_situations where typesite = 3""".as(EquipmentSituation.parser.*)
  }

  /**
 * Get an assignment
   *
   * @param id the equipment id
   * @return the assignment
   */
  override def get(id: Int): Option[fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentSituation] = database.withConnection {
    implicit c =>
    // There is no codeetat filter here, so every situation of the equipment on a qualitometer site
    // matches. singleOpt throws if there are several and gives None if there are none.
    SQL"""select * from mat_equipements_situations where idequipement = $id
                 and typesite = 3""".as(EquipmentSituation.parser.singleOpt)
  }

  /**
 *
 * @param siteId site number
   * @return the list of current and old assignment of equipment
   *         linked to a qualitometer site
   */
  override def getQualitometerAssignements(siteId: Int): Seq[EquipmentSituation] =
    database.withConnection { implicit  c : Connection =>
      // Only codeetat 1 rows for the site are kept. Values are bound as parameters by the SQL
      // interpolator, not spliced into the text.
      SQL"""select * from mat_equipements_situations where codesite = $siteId
                 and typesite = 3 and codeetat=1""".as(EquipmentSituation.parser.*)
  }

  /**
 *
 * @param id equipment id
   * @param siteId site number
   * @return the assignment of the equipment
   *         linked to the qualitometer site
   */
  override def getQualitometerAssignement(id: Int, siteId: Int): Option[EquipmentSituation] =
    database.withConnection { implicit  c : Connection =>
      // Narrows the site query to one equipment. The result is None when absent, and singleOpt
      // throws if duplicates exist.
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and codesite = $siteId and typesite = 3 and codeetat=1""".as(EquipmentSituation.parser.singleOpt)
    }

}
