/*
 * Reads and fully replaces the operator-equipment rows of one installation in inst_reservoir_radio
 * with Anorm. The public methods open a connection and delegate to the WC variants. Those variants
 * use the caller's implicit Connection, so several calls can share one transaction.
 */
package fr.belrabex.daeau.installation.links.tank.operatorEquipment
import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormTankOperatorEquipmentDao @Inject()(implicit database: Database) extends TankOperatorEquipmentDao {

  override def getTankOperatorEquipments(idStation: Long): Seq[TankOperatorEquipment] = database.withConnection { implicit c =>
    getTankOperatorEquipmentsWC(idStation)
  }

  override def getTankOperatorEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[TankOperatorEquipment] = {
    SQL"SELECT * FROM inst_reservoir_radio WHERE codeinstallation = $idStation".as(TankOperatorEquipment.parser.*)
  }

  /**
   * Runs the replace inside withTransaction, so the delete and every insert commit or roll back
   * together.
   */
  override def updateTankOperatorEquipments(idStation: Long, TankOperatorEquipments: Seq[TankOperatorEquipment]): Int = database.withTransaction { implicit c =>
    updateTankOperatorEquipmentsWC(idStation, TankOperatorEquipments)
  }

  override def updateTankOperatorEquipmentsWC(idStation: Long, TankOperatorEquipments: Seq[TankOperatorEquipment])(implicit c: Connection): Int = {
    // The result is rows deleted plus rows inserted. For example, 3 old rows replaced by 2 items
    // gives 3 + 2 = 5, and an empty Seq clears the installation and adds 0.
    SQL"DELETE FROM inst_reservoir_radio WHERE codeinstallation = $idStation".executeUpdate() +
      TankOperatorEquipments.map { TankOperatorEquipment =>
        SQL"""INSERT INTO inst_reservoir_radio (codeinstallation, equipement, etatfixations, etatetancheite,
                                                etatpassagegaine, etatimplantation, commentaires)
          VALUES (
             $idStation,
             ${TankOperatorEquipment.equipment},
             ${TankOperatorEquipment.fixingState},
             ${TankOperatorEquipment.sealingState},
             ${TankOperatorEquipment.ductPassageState},
             ${TankOperatorEquipment.implantationState},
             ${TankOperatorEquipment.comment}
      )""".executeUpdate()
      }.sum
  }
}
