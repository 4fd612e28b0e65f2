/*
 * Reads and writes a tank's five link groups (civil engineering, equipments, zones, operator
 * equipments, securities) through one link DAO per group. Each public method opens a database
 * scope and calls its WC counterpart, which takes an implicit Connection so several calls can
 * share one transaction. Reads fill every group. Insert and update both go through updateLinksWC,
 * and deletion writes an empty list to each group.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection
import javax.inject.Inject

import fr.belrabex.daeau.installation.domain.tank.{TankLinks, TankWithLinks}
import fr.belrabex.daeau.installation.itf.InstallationTankDao
import fr.belrabex.daeau.installation.links.tank.civilGen.TankCivilEngDao
import fr.belrabex.daeau.installation.links.tank.equipments.TankEquipmentsDao
import fr.belrabex.daeau.installation.links.tank.operatorEquipment.TankOperatorEquipmentDao
import fr.belrabex.daeau.installation.links.tank.security.TankSecurityDao
import fr.belrabex.daeau.installation.links.tank.zone.TankZoneDao
import play.api.db.Database

class AnormInstallationTankDao @Inject() (database: Database,
                                          tankCivilEngDao: TankCivilEngDao,
                                          tankEquipmentsDao: TankEquipmentsDao,
                                          tankZoneDao: TankZoneDao,
                                          tankOperatorEquipmentDao: TankOperatorEquipmentDao,
                                          tankSecurityDao: TankSecurityDao) extends InstallationTankDao {
  override def getWithLinks(id: Int): Option[TankWithLinks] = database.withTransaction { implicit c =>
    getWithLinksWC(id)
  }

  /**
   * Always returns Some, even if the DAOs find no rows for this id.
   */
  override def getWithLinksWC(id: Int)(implicit c: Connection): Option[TankWithLinks] =
    Some(getTankWithLinks(id))

  /**
   * The same id is used for the tank and for each link lookup, and each group is wrapped in Some
   * so a later updateLinksWC on this value rewrites all five groups.
   */
  private def getTankWithLinks(id: Int)(implicit c: Connection): TankWithLinks =
    new TankWithLinks(id, TankLinks(id,
      Some(tankCivilEngDao.getTankCivilEngsWC(id)),
      Some(tankEquipmentsDao.getTankEquipmentsWC(id)),
      Some(tankZoneDao.getTankZoneWC(id)),
      Some(tankOperatorEquipmentDao.getTankOperatorEquipmentsWC(id)),
      Some(tankSecurityDao.getTankSecuritiesWC(id))
    ))

  override def insert(tank: TankWithLinks): Int = database.withTransaction(implicit c =>
    insertWC(tank))

  /**
   * Writes only the link groups through updateLinksWC, so the result is their summed row count.
   */
  override def insertWC(tank: TankWithLinks)(implicit c: Connection): Int = {
    updateLinksWC(tank.getLinks)
  }

  override def update(tank: TankWithLinks): Int = database.withTransaction(implicit c =>
    updateWC(tank))

  override def updateWC(tank: TankWithLinks)(implicit c: Connection): Int = {
    updateLinksWC(tank.getLinks)
  }

  override def updateLinks(tank: TankLinks): Int = database.withTransaction(implicit c =>
    updateLinksWC(tank))

  // Only the link groups that are present are rewritten; the result is the total of updated rows
  override def updateLinksWC(tank: TankLinks)(implicit c: Connection): Int = {
    // Example: if only zones and securities are set and their updates return 3 and 2, flatten
    // drops the Nones and the sum is 5. With no groups set, the empty sequence sums to 0.
    Seq(
      tank.link_civilEngs.map(links => tankCivilEngDao.updateTankCivilEngsWC(tank.idStation, links)),
      tank.link_equipments.map(links => tankEquipmentsDao.updateTankEquipmentsWC(tank.idStation, links)),
      tank.link_zones.map(links => tankZoneDao.updateTankZoneWC(tank.idStation, links)),
      tank.link_operatorEquipments.map(links => tankOperatorEquipmentDao.updateTankOperatorEquipmentsWC(tank.idStation, links)),
      tank.link_securities.map(links => tankSecurityDao.updateTankSecuritiesWC(tank.idStation, links))
    ).flatten.sum
  }

  /**
   * Unlike the other public methods, this uses withConnection rather than withTransaction.
   */
  override def delete(id: Int): Int = database.withConnection { implicit c =>
    deleteWC(id)
  }

  override def deleteWC(installationId: Int)(implicit c: Connection): Int = {
    // Each group is replaced with an empty Seq, which clears its links for this id. The result
    // adds the five row counts.
    tankCivilEngDao.updateTankCivilEngsWC(installationId, Seq()) +
      tankEquipmentsDao.updateTankEquipmentsWC(installationId, Seq()) +
      tankZoneDao.updateTankZoneWC(installationId, Seq()) +
      tankOperatorEquipmentDao.updateTankOperatorEquipmentsWC(installationId, Seq()) +
      tankSecurityDao.updateTankSecuritiesWC(installationId, Seq())
  }
}
