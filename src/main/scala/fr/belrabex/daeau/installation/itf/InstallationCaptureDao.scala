/*
 * Declares the data-access contract for installation captures, in two forms: the plain record and
 * the record with its links. Reads, inserts, updates, link-only updates and deletes each come in
 * two variants. One opens its own access. The other takes an implicit java.sql.Connection, so
 * several calls can share the caller's connection. Insert and update are also overloaded with a
 * user name.
 */
package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormInstallationCaptureDao
import fr.belrabex.daeau.installation.domain.capture.{CaptureLinks, CaptureWithLinks}
import fr.belrabex.daeau.installation.model.InstallationCapture

/**
 * Guice falls back to AnormInstallationCaptureDao when no other binding is configured.
 */
@ImplementedBy(classOf[AnormInstallationCaptureDao])
trait InstallationCaptureDao {
  def get(id: Int): Option[InstallationCapture]
  
  def getWC(id: Int)(implicit c: Connection): Option[InstallationCapture]

  def getWithLinks(id: Int): Option[CaptureWithLinks]
  
  def getWithLinksWC(id: Int)(implicit c: Connection): Option[CaptureWithLinks]

  def insert(capture: CaptureWithLinks): Int
  
  /**
   * The same insert as above, with the acting user's name passed as well.
   */
  def insert(capture: CaptureWithLinks, user: String): Int
  
  def insertWC(capture: CaptureWithLinks)(implicit c: Connection): Int

  def update(capture: CaptureWithLinks, user: String): Int
  
  def update(capture: CaptureWithLinks): Int
  
  def updateWC(capture: CaptureWithLinks)(implicit c: Connection): Int

  /**
   * Takes only the links part, so the capture record itself goes through update instead.
   */
  def updateLinks(capture: CaptureLinks): Int
  
  def updateLinksWC(capture: CaptureLinks)(implicit c: Connection): Int

  def delete(id: Int): Int
  
  /**
   * The parameter is named installationId here but id in delete; both are a single Int key.
   */
  def deleteWC(installationId: Int)(implicit c: Connection): Int

}
