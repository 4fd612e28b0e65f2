/*
 * Declares reading and replacing an installation's access casings; Guice binds it to
 * AnormAccessCasing by default, and the WC methods take a caller-supplied JDBC connection.
 */
package fr.belrabex.daeau.installation.links.accessCasing

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormAccessCasing])
trait InstallationAccessCasingDao {
  def getAccessCasings(idStation: Long): Seq[AccessCasing]
  def getAccessCasingsWC(idStation: Long)(implicit c: Connection): Seq[AccessCasing]
  def updateAccessCasings(idStation: Long, accessCasings: Seq[AccessCasing]): Int
  def updateAccessCasingsWC(idStation: Long, accessCasings: Seq[AccessCasing])(implicit c: Connection): Int
}
