/*
 * Reads and replaces the equipment rows linked to one installation in INST_EQUIPEMENTS_DETAIL,
 * using Anorm over a Play Database. Each operation comes in a pair: the plain method obtains its
 * own connection and delegates to its WC variant, which runs on a connection the caller supplies
 * so it can join a larger unit of work.
 */
package fr.belrabex.daeau.installation.links.equipements

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormInstallationEquipmentDao @Inject() (implicit database: Database) extends InstallationEquipmentDao {

  override def getInstallationEquipments(idStation: Long) : Seq[InstallationEquipment] = database.withConnection { implicit c =>
    getInstallationEquipmentsWC (idStation)
  }

  override def getInstallationEquipmentsWC(idStation: Long) (implicit c: Connection) : Seq[InstallationEquipment] = {
    // Every matching row goes through the parser, and an unknown station yields an empty Seq.
    SQL"SELECT * FROM INST_EQUIPEMENTS_DETAIL WHERE codeinstallation = $idStation"
      .as(InstallationEquipment.parser.*)
  }

  /**
   * The transaction makes the delete and all inserts commit together, or roll back together if any
   * step throws.
   */
  override def updateInstallationEquipments(idStation: Long, installationEquipments: Seq[InstallationEquipment]) = database.withTransaction { implicit c =>
    updateInstallationEquipmentsWC(idStation, installationEquipments)
  }

  // Replaces every equipment row of the station: deletes them all, then inserts the given ones
  override def updateInstallationEquipmentsWC(idStation: Long, installationEquipments: Seq[InstallationEquipment]) (implicit c: Connection) = {
    // The result adds deleted and inserted counts, so replacing 3 rows with 2 returns 5, and an
    // empty Seq only deletes.
    SQL"DELETE FROM INST_EQUIPEMENTS_DETAIL WHERE codeinstallation = $idStation".executeUpdate + installationEquipments.map(installationEquipment => {
      SQL"""INSERT INTO INST_EQUIPEMENTS_DETAIL ( codeinstallation, indiceequipement, codeequipement, nomequipement,
                                                    dateinstallation, dateretrait, commentaires, datemaj, loginmaj, codeetat)
          VALUES (
             $idStation,
             ${installationEquipment.equipmentIndex},
             ${installationEquipment.equipmentCode},
             ${installationEquipment.equipmentName},
             ${installationEquipment.startDate.map(_.toDate)},
             ${installationEquipment.endDate.map(_.toDate)},
             ${installationEquipment.comment},
             ${installationEquipment.updateDate.map(_.toDate)},
             ${installationEquipment.updateLogin},
             ${installationEquipment.stateCode}
      )""".executeUpdate
    }).sum
  }
}
