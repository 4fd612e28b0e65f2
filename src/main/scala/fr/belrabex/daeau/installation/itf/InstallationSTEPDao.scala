/*
 * Declares the data-access contract for STEP installations. It reads either the plain
 * InstallationSTEP record or STEPWithLinks, and writes the linked form or only the STEPLinks. Each
 * operation has a variant on a caller-supplied implicit java.sql.Connection, and insert and update
 * also take an optional user name through overloads.
 */
package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormInstallationSTEPDao
import fr.belrabex.daeau.installation.domain.STEP.{STEPLinks, STEPWithLinks}
import fr.belrabex.daeau.installation.model.InstallationSTEP

/**
 * Guice defaults this trait to AnormInstallationSTEPDao.
 */
@ImplementedBy(classOf[AnormInstallationSTEPDao])
trait InstallationSTEPDao {
  def get(id: Int): Option[InstallationSTEP]
  
  def getWC(id: Int)(implicit c: Connection): Option[InstallationSTEP]

  /**
   * Returns the record together with its links, where get returns only InstallationSTEP.
   */
  def getWithLinks(id: Int): Option[STEPWithLinks]
  
  def getWithLinksWC(id: Int)(implicit c: Connection): Option[STEPWithLinks]

  def insert(STEP: STEPWithLinks): Int
  
  /**
   * Same insert, with the acting user's name.
   */
  def insert(STEP: STEPWithLinks, user: String): Int
  
  def insertWC(STEP: STEPWithLinks)(implicit c: Connection): Int

  def update(STEP: STEPWithLinks, user: String): Int
  
  def update(STEP: STEPWithLinks): Int
  
  def updateWC(STEP: STEPWithLinks)(implicit c: Connection): Int

  /**
   * Writes only STEPLinks, leaving the STEP record to update.
   */
  def updateLinks(STEP: STEPLinks): Int
  
  def updateLinksWC(STEP: STEPLinks)(implicit c: Connection): Int

  def delete(id: Int): Int
  
  /**
   * Takes one Int key, named installationId while delete names it id.
   */
  def deleteWC(installationId: Int)(implicit c: Connection): Int

}
