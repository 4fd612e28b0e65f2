/*
 * Declares the data-access contract for installation pumpings. Reads come as the plain
 * InstallationPumping record or as PumpingWithLinks, while writes take the linked form. Every
 * operation has a variant that takes an implicit java.sql.Connection, and insert and update are
 * also overloaded with a user name.
 */
package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormInstallationPumpingDao
import fr.belrabex.daeau.installation.domain.pumping.{PumpingLinks, PumpingWithLinks}
import fr.belrabex.daeau.installation.model.InstallationPumping

/**
 * Guice uses AnormInstallationPumpingDao when nothing else is bound.
 */
@ImplementedBy(classOf[AnormInstallationPumpingDao])
trait InstallationPumpingDao {
  def get(id: Int): Option[InstallationPumping]
  
  def getWC(id: Int)(implicit c: Connection): Option[InstallationPumping]

  /**
   * Returns the record with its links, whereas get returns only InstallationPumping.
   */
  def getWithLinks(id: Int): Option[PumpingWithLinks]
  
  def getWithLinksWC(id: Int)(implicit c: Connection): Option[PumpingWithLinks]

  def insert(pumping: PumpingWithLinks): Int
  
  /**
   * Same insert, also given the acting user's name.
   */
  def insert(pumping: PumpingWithLinks, user: String): Int
  
  def insertWC(pumping: PumpingWithLinks)(implicit c: Connection): Int

  def update(pumping: PumpingWithLinks, user: String): Int
  
  def update(pumping: PumpingWithLinks): Int
  
  def updateWC(pumping: PumpingWithLinks)(implicit c: Connection): Int

  /**
   * Only the links are written; the pumping record goes through update.
   */
  def updateLinks(pumping: PumpingLinks): Int
  
  def updateLinksWC(pumping: PumpingLinks)(implicit c: Connection): Int

  def delete(id: Int): Int
  
  /**
   * Takes one Int key, named installationId here and id in delete.
   */
  def deleteWC(installationId: Int)(implicit c: Connection): Int

}
