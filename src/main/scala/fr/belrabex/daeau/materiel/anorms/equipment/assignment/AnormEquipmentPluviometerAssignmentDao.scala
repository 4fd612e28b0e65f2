package fr.belrabex.daeau.materiel.anorms.equipment.assignment

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.belrabex.daeau.materiel.itf.equipment.assignment.EquipmentPluviometerAssignmentDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

class AnormEquipmentPluviometerAssignmentDao @Inject() (implicit logUtil : LogUtil, database : Database)
  extends EquipmentPluviometerAssignmentDao {

  /**
 *
 * @return the list of current and old assignment of equipment
   *         linked to a pluviometer site
   */
  override def getAll: Seq[EquipmentSituation] = database.withConnection { implicit  c : Connection =>
    // The list is parsed in full inside withConnection, so no rows are read after the connection
    // is handed back.
    SQL"""SELECT * FROM mat_equipements_situations where typesite = 2""".as(EquipmentSituation.parser.*)
  }

  /**
 * Get an assignment
   *
   * @param id the equipment id
   * @return the assignment
   */
  override def get(id: Int): Option[fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentSituation] = database.withConnection {
    implicit c =>
    // Anorm binds $id as a statement parameter. singleOpt gives None when no row matches and
    // throws when more than one row does.
    SQL"""select * from mat_equipements_situations
                 where idequipement = $id and typesite = 2""".as(EquipmentSituation.parser.singleOpt)
  }

  /**
 *
 * @param siteId site number
   * @return the list of current and old assignment of equipment
   *         linked to a pluviometer site
   */
  override def getPluviometerAssignements(siteId: Int): Seq[EquipmentSituation] =
    database.withConnection { implicit  c : Connection =>
      // Unlike getAll, only rows with codeetat 1 are kept. An empty list means no such row exists
      // for this site.
      SQL"""select * from mat_equipements_situations where codesite = $siteId
                 and typesite = 2 and codeetat=1""".as(EquipmentSituation.parser.*)
  }

  /**
 *
 * @param id equipment id
   * @param siteId site number
   * @return the assignment of the equipment
   *         linked to the pluviometer site
   */
  override def getPluviometerAssignement(id: Int, siteId: Int): Option[EquipmentSituation] =
    database.withConnection { implicit  c : Connection =>
      // Same filters as getPluviometerAssignements plus the equipment id. More than one matching
      // row makes singleOpt throw.
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and codesite = $siteId and typesite = 2 and codeetat=1""".as(EquipmentSituation.parser.singleOpt)
  }
}
