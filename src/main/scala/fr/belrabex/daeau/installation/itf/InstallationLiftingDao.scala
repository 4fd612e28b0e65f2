/*
 * Declares the data-access contract for installation liftings, handled only with their links.
 * Read, insert, update, link update and delete each have a variant that runs on a caller-supplied
 * implicit java.sql.Connection. Unlike the capture and pumping contracts, this one has no plain
 * get and no user-name overloads.
 */
package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormInstallationLiftingDao
import fr.belrabex.daeau.installation.domain.lifting.{LiftingLinks, LiftingWithLinks}

/**
 * Guice falls back to AnormInstallationLiftingDao.
 */
@ImplementedBy(classOf[AnormInstallationLiftingDao])
trait InstallationLiftingDao {

  def getWithLinks(id: Int): Option[LiftingWithLinks]
  
  def getWithLinksWC(id: Int)(implicit c: Connection): Option[LiftingWithLinks]

  def insert(lifting: LiftingWithLinks): Int
  
  def insertWC(lifting: LiftingWithLinks)(implicit c: Connection): Int

  def update(lifting: LiftingWithLinks): Int
  
  def updateWC(lifting: LiftingWithLinks)(implicit c: Connection): Int

  /**
   * Writes only LiftingLinks, while update writes the full LiftingWithLinks.
   */
  def updateLinks(lifting: LiftingLinks): Int
  
  def updateLinksWC(lifting: LiftingLinks)(implicit c: Connection): Int

  def delete(id: Int): Int
  
  /**
   * Keyed by installationId, one Int, like delete.
   */
  def deleteWC(installationId: Int)(implicit c: Connection): Int

}
