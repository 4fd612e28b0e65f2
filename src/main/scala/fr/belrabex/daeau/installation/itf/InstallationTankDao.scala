/*
 * Declares the data-access contract for installation tanks, handled only together with their
 * links. Read, insert, update, link update and delete each also run on a caller-supplied implicit
 * java.sql.Connection. There is no plain get and no user-name overload.
 */
package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormInstallationTankDao
import fr.belrabex.daeau.installation.domain.tank.{TankLinks, TankWithLinks}

/**
 * Guice falls back to AnormInstallationTankDao.
 */
@ImplementedBy(classOf[AnormInstallationTankDao])
trait InstallationTankDao {

  def getWithLinks(id: Int): Option[TankWithLinks]
  
  def getWithLinksWC(id: Int)(implicit c: Connection): Option[TankWithLinks]

  def insert(tank: TankWithLinks): Int
  
  def insertWC(tank: TankWithLinks)(implicit c: Connection): Int

  def update(tank: TankWithLinks): Int
  
  def updateWC(tank: TankWithLinks)(implicit c: Connection): Int

  /**
   * Writes only TankLinks, whereas update writes the whole TankWithLinks.
   */
  def updateLinks(tank: TankLinks): Int
  
  def updateLinksWC(tank: TankLinks)(implicit c: Connection): Int

  def delete(id: Int): Int
  
  /**
   * Takes one Int key, named installationId here and id in delete.
   */
  def deleteWC(installationId: Int)(implicit c: Connection): Int

}
