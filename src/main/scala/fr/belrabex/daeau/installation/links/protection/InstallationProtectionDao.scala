/*
 * Declares reading and replacing a station's protections. Guice binds it to AnormProtection unless
 * another binding is given, and the WC methods reuse the caller's connection.
 */
package fr.belrabex.daeau.installation.links.protection

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormProtection])
trait InstallationProtectionDao {

  def getProtections(idStation: Long): Seq[Protection]

  def getProtectionsWC(idStation: Long)(implicit c: Connection): Seq[Protection]

  def updateProtections(idStation: Long, protections: Seq[Protection]): Int

  def updateProtectionsWC(idStation: Long, protections: Seq[Protection])(implicit c: Connection): Int

}
